package diaspora.galactic;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

/**
 * The editor of the systems spinner: a plain whole number without grouping. A typed count is
 * committed on Enter or when focus leaves, and the spinner's model clamps it.
 */
public class SystemNumberEditor extends JSpinner.NumberEditor {
	public SystemNumberEditor(JSpinner spinner) {
		super(spinner, "0");

		JFormattedTextField field = getTextField();
		field.setColumns(6);
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}
}
