/*
 * The constructor builds the dialog around one spinner, an OK button and a Cancel button. Showing
 * the modal dialog blocks until one of them, Escape or the close box hides it. Only OK leaves
 * canceled false, so a caller that tests isCanceled after showing the dialog ignores the spinner
 * in every other case.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Modal dialog for the game settings. It starts from the current build rate; the caller reads
 * the chosen rate unless the dialog was cancelled. Closing the window or Escape cancels.
 */
public class SettingsDialog extends JDialog {
	/**
	 * The spinner's range and step; the starting value is clamped into this range as well.
	 */
	private static final double MIN_BUILD_RATE = 0.1;
	private static final double MAX_BUILD_RATE = 10.0;
	private static final double BUILD_RATE_STEP = 0.1;

	private final JSpinner spBuildRate;
	/**
	 * Starts true, so any way of hiding the dialog other than OK counts as a cancel.
	 */
	private boolean canceled = true;

	public SettingsDialog(Frame owner, DiasporaContext context) {
		super(owner, "Settings", true);

		// SpinnerNumberModel rejects a value outside its bounds, so the stored rate is clamped
		// first; for example, 25 becomes 10.0 and 0 becomes 0.1.
		double current = Math.max(MIN_BUILD_RATE, Math.min(MAX_BUILD_RATE, context.getSettingsManager().getBuildRate()));
		spBuildRate = new JSpinner(new SpinnerNumberModel(current, MIN_BUILD_RATE, MAX_BUILD_RATE, BUILD_RATE_STEP));
		// The pattern shows at least one decimal and at most two, for example 1.0 or 1.25.
		spBuildRate.setEditor(new JSpinner.NumberEditor(spBuildRate, "0.0#"));

		JPanel settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel label = new JLabel("Build rate (1.0 is normal):");
		label.setLabelFor(spBuildRate);
		label.setToolTipText("Multiplies the speed of construction; the storyline's timers are shortened to match");
		settingsPanel.add(label);
		settingsPanel.add(spBuildRate);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = false;
				setVisible(false);
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		setLayout(new BorderLayout());
		add(settingsPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		// Bound on the root pane for the focused window, so Escape cancels wherever the focus is
		// inside the dialog.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		// The close box only hides the dialog, which ends the modal wait; the listener below marks
		// that path as a cancel.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				canceled = true;
			}
		});

	}

	/**
	 * Sizes the dialog and centres it on its owner.
	 */
	public void pack() {
		super.pack();
		// Placed after super.pack so centring uses the final size.
		setLocationRelativeTo(getOwner());
	}

	public boolean isCanceled() {
		return canceled;
	}

	public double getBuildRate() {
		// The model holds a Number, so its value is read through Number rather than cast to one
		// boxed type.
		return ((Number) spBuildRate.getValue()).doubleValue();
	}
}
