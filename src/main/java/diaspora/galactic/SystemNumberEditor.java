/*
 * Gives a systems spinner an editor whose text field parses and shows whole numbers only, six
 * columns wide.
 */
package diaspora.galactic;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * The editor of the systems spinner: a plain whole number without grouping. A typed count is
 * committed on Enter or when focus leaves, and the spinner's model clamps it; the formatter sets
 * no bounds, as the stock one would refuse an out-of-range count before the model sees it.
 */
public class SystemNumberEditor extends JSpinner.NumberEditor {
	public SystemNumberEditor(JSpinner spinner) {
		super(spinner, "0");

		NumberFormatter formatter = new NumberFormatter(new DecimalFormat("0"));
		// Committed values are Integers, which match an integer spinner model.
		formatter.setValueClass(Integer.class);

		JFormattedTextField field = getTextField();
		field.setFormatterFactory(new DefaultFormatterFactory(formatter));
		field.setColumns(6);
		// Text that cannot be parsed when focus leaves is replaced by the last valid value.
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}
}
