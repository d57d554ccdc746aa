/*
 * Shows Integer cells right-aligned with thousands grouping, so 1234567 shows as "1,234,567".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IntegerRenderer extends DefaultTableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public IntegerRenderer()
	{
		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object intObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		// The default renderer sets the colors and border first; the text is then replaced with
		// the formatted number.
		final Component renderer = super.getTableCellRendererComponent(table,
				intObj, isSelected, hasFocus, row, column);
		final Integer i = (Integer) intObj;
		setText(DECIMAL_FORMAT.format(i));
		return renderer;
	}

}
