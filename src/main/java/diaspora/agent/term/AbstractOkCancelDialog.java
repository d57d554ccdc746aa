package diaspora.agent.term;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog closed by Ok or Cancel, shared by the agent editors and pickers. Read the result
 * only after checking isCancelled().
 */
public abstract class AbstractOkCancelDialog extends JDialog {

	/**
	 * Starts true so closing the window by its frame counts as a cancel; only Ok sets it false.
	 */
	private boolean cancelled = true;

	protected AbstractOkCancelDialog(Window parent, String title) {

		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);

		setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean isCancelled() {

		return cancelled;
	}

	/**
	 * Called by Ok before the dialog closes.
	 * @return true if the dialog may close
	 */
	protected boolean accept() {

		return true;
	}

	protected void close(boolean cancelled) {

		this.cancelled = cancelled;
		setVisible(false);
		dispose();
	}

	protected Component getButtonsPanel() {

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				close(true);
			}
		});

		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (accept())
					close(false);
			}
		});

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}
}
