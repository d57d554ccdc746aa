/*
 * Shows a non-modal dialog whose 0 to 100 slider writes the audio manager's gain as value / 100 on
 * every change. Opening the dialog first sets the slider from the gain held. Close only hides the
 * dialog, so the same instance can be shown again.
 */
package diaspora.sound;

import diaspora.DiasporaContext;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Sets the master gain with a slider, in percent. The gain follows the slider as it moves.
 */
public class MasterGainDialog extends JDialog {
  private final JSlider slider = new JSlider(0, 100);
  private final DiasporaContext context;

  public MasterGainDialog(Frame owner, DiasporaContext context) {
    super(owner, "Master Gain", false);
    this.context = context;
    slider.setMajorTickSpacing(25);
    slider.setMinorTickSpacing(5);
    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    slider.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    // Example: the slider at 35 sets a gain of 0.35. When setVisible moves the slider to a new
    // value, this listener also fires and writes the gain back rounded to whole percent, so 0.347
    // becomes 0.35.
    slider.addChangeListener(e -> context.getAudioManager().setMasterGain(slider.getValue() / 100f));

    JButton close = new JButton("Close");
    // Goes through the overridden setVisible, so hiding skips the refresh that showing does.
    close.addActionListener(e -> setVisible(false));
    JPanel buttons = new JPanel();
    buttons.add(close);

    getContentPane().add(slider, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  /**
   * Shows the gain held now, centred on the owner, each time the dialog opens.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // The gain is read from the context each time, so changes made elsewhere while the dialog
      // was hidden are shown.
      slider.setValue(Math.round(context.getAudioManager().getMasterGain() * 100));
      setLocationRelativeTo(getOwner());
    }
    super.setVisible(visible);
  }
}
