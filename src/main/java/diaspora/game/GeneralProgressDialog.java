/*
 * Modal, undecorated Swing dialog showing a progress bar above a scrolling, read-only log. Each
 * GameProgressDialog method posts its change to the event dispatch thread with invokeLater rather
 * than touching Swing directly. This lets a worker thread drive the dialog while the modal window
 * blocks its own caller. Posted tasks run in the order they were queued, so an initProgress call
 * made before updateProgress calls is applied first.
 */
package diaspora.game;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class GeneralProgressDialog extends JDialog implements GameProgressDialog {

    private final JProgressBar progressBar;
    private final JTextArea progressText;

    public GeneralProgressDialog(String title) {
        // A null owner with APPLICATION_MODAL blocks input to every other window of the
        // application while this dialog is shown.
        super((Dialog) null, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        // The bar starts on a 0 to 100 scale with a visible percentage until initProgress replaces
        // the bounds.
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        progressText = new JTextArea(10, 50);
        progressText.setMargin(new Insets(5, 5, 5, 5));
        progressText.setEditable(false);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.NORTH);
        panel.add(new JScrollPane(progressText), BorderLayout.CENTER);
        panel.setBorder(new TitledBorder("Diaspora"));
        add(panel, BorderLayout.CENTER);

        // Closing the dialog by the user is ignored
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {

            }
        });

        // Together with the empty windowClosing handler, this leaves the user no way to close the
        // dialog; destroy is what hides it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
    }

    @Override
    public void appendProgressText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressText.append(text);
            }
        });
    }

    @Override
    public void initProgress(final int min, final int max) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressBar.setMinimum(min);
                progressBar.setMaximum(max);
            }
        });
    }

    @Override
    public void updateProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressBar.setValue(progress);
            }
        });
    }

    @Override
    public void destroy() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // This only hides the dialog. It is not disposed, so the window and its components
                // still exist afterwards.
                GeneralProgressDialog.this.setVisible(false);
            }
        });
    }
}
