/*
 * Sets up Swing before any window exists, then opens the start menu. It installs a custom repaint
 * manager and picks a look and feel from the diaspora.Main.LAF system property. It prints the
 * active look and feel, the installed ones and the version, and lengthens how long tooltips stay
 * visible. Finally it builds and shows the start menu on the event dispatch thread. These settings
 * come before any component is created so that the menu is built under them.
 */
package diaspora;

import diaspora.properties.DiasporaProperties;
import diaspora.swing.CheckEDTViolationRepaintManager;

import java.util.TreeSet;

import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Main startup class for the game.
 */
public class Main {

    public static void main(String[] args) {

        // Setup CheckEDTCalls.
        RepaintManager.setCurrentManager(new CheckEDTViolationRepaintManager());

        // Set the look and feel
        String LAF = System.getProperty("diaspora.Main.LAF");

        // If the property is unset, the default look and feel is kept.
        if (LAF != null) {

            // The value "native" selects the platform's system look and feel; any other value is
            // matched against the names of installed look and feels.
            if ("native".equals(LAF)) {
                try {
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                } catch (Exception exc) {
                    System.err.println("Unable to load native look and feel");
                }
            } else {
                try {

                    UIManager.LookAndFeelInfo[] plafs =
                            UIManager.getInstalledLookAndFeels();

                    // Matching is exact and case-sensitive. If no installed name matches, nothing
                    // changes and nothing is printed.
                    for (UIManager.LookAndFeelInfo plaf : plafs) {
                        if (LAF.equals(plaf.getName())) {
                            UIManager.setLookAndFeel(plaf.getClassName());
                        }
                    }

                } catch (Exception exc) {
                    // A failure only prints a message, and startup goes on with whatever look and
                    // feel is current.
                    System.err.println("Unable to load look and feel \"" +
                            LAF + "\"");
                }
            }

        }

        // Print out the look and feel information.
        LookAndFeel currentLAF = UIManager.getLookAndFeel();
        System.out.println("Using " + currentLAF.getName() +
                ": " + currentLAF.getDescription());

        // The TreeSet sorts the installed names alphabetically and drops duplicates for the
        // printout.
        TreeSet<String> tree = new TreeSet<String>();
        UIManager.LookAndFeelInfo[] plafs =
                UIManager.getInstalledLookAndFeels();
        for (UIManager.LookAndFeelInfo plaf : plafs) {
            tree.add(plaf.getName());
        }
        System.out.println(tree);

        // Set ToolTipManager dismissDelay from 4s (default) to 60s.
        ToolTipManager.sharedInstance().setDismissDelay(60 * 1000);

        System.out.println("Version " + DiasporaProperties.getVersion());

        // Dispatch the start menu creation to the Swing EDT thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // This runs on the event dispatch thread. If building or showing the menu
                    // throws, the stack trace is printed and no menu appears.
                    StartMenu menu = new StartMenu();
                    menu.setAlwaysOnTop(true);
                    menu.display(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

}
