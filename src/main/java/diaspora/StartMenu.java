/*
 * Shows a borderless window holding a titled panel of three stacked buttons that start a new game,
 * load a game or quit. The New Game and Load Game buttons each hide the menu, hand off to
 * GameFactory and then dispose of the window. Exit ends the JVM. The constructor only builds the
 * components, so display(true) must be called afterwards to size, centre and raise the window.
 */
package diaspora;

import diaspora.game.GameFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * class for the start menu
 */
public class StartMenu extends JWindow {

    public StartMenu() {
        super();

        this.setLayout(new BorderLayout());

        // Add the panel with the various buttons...
        JPanel p = new JPanel(new GridLayout(3, 1));
        // The black line is drawn outside the titled border.
        p.setBorder(new CompoundBorder(
                new LineBorder(Color.BLACK),
                new TitledBorder("Diaspora")));

        JButton b;
        b = new JButton("New Game");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The menu is hidden before the game is created. If createNewGame throws, the
                    // trace is printed and dispose is skipped.
                    StartMenu.this.setVisible(false);
                    GameFactory.createNewGame();
                    StartMenu.this.dispose();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
        p.add(b);

        b = new JButton("Load Game");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StartMenu.this.setVisible(false);
                // Unlike New Game, nothing catches an exception from load here, so on failure
                // dispose is not reached.
                GameFactory.load(StartMenu.this, null);
                StartMenu.this.dispose();
            }
        });
        p.add(b);

        b = new JButton("Exit");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This exits with status 0 without disposing any windows first.
                System.exit(0);
            }
        });
        p.add(b);

        this.add(p, BorderLayout.CENTER);
    }

    /**
     * Displays or hides the startMenu
     *
     * @param value true to show the menu, false to hide it
     */
    public void display(boolean value) {
        if (!value) {
            this.setVisible(false);
        } else {
            // pack sizes the window to the buttons' preferred sizes before it is centred. Passing
            // null centres it on the screen, and toFront raises it above other windows.
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
            toFront();
        }
    }

}
