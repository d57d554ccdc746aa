/*
 * Gives subclasses an application-modal dialog with BorderLayout: the content goes in the centre
 * and an Ok/Cancel bar in the south. Ok first calls the overridable accept(), and only if that
 * returns true does close(false) record success and dispose the window. Cancel calls close(true).
 * A double click in a pick list calls close(false) without running accept(). Subclasses build
 * their content in the constructor through addContent or addPickList.
 */
package diaspora.agent.term;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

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

		// APPLICATION_MODAL makes setVisible(true) block the caller until the dialog closes, which
		// is why results can be read right after it returns.
		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);

		setLayout(new BorderLayout());
		// Disposing through the frame's close button leaves cancelled at its initial true.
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

		// Recorded before hiding, since hiding the modal dialog is what lets the blocked
		// setVisible(true) call return to the caller.
		this.cancelled = cancelled;
		setVisible(false);
		dispose();
	}

	/**
	 * Shows the values in a single-selection list, the value selected, as the content. A double
	 * click picks a value at once.
	 */
	protected <T> JList<T> addPickList(String title, List<T> values, T value) {

		DefaultListModel<T> model = new DefaultListModel<T>();
		for (T v : values)
			model.addElement(v);
		final JList<T> list = new JList<T>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Passing true also scrolls the list so the selected value is visible.
		if (value != null)
			list.setSelectedValue(value, true);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click closes as Ok but skips accept(), so accept() is not run on this
				// path.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					close(false);
				}
			}
		});

		addContent(title, list);
		return list;
	}

	/**
	 * Shows the content, scrolled, in a titled panel above the Ok and Cancel buttons.
	 * @return the titled panel
	 */
	protected JPanel addContent(String title, Component content) {

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(title));
		panel.add(new JScrollPane(content), BorderLayout.CENTER);
		// BorderLayout lays out only the latest component per region, so calling this twice still
		// shows one content panel and one button bar.
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Builds a new bar on each call; NewBeliefChangeDialog places it itself instead of through
	 * addContent.
	 */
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

				// A false result from accept() keeps the dialog open so the subclass can warn and
				// let the user correct the input.
				if (accept())
					close(false);
			}
		});

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}
}
