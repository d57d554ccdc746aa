/*
 * Shows numeric cells right-aligned with grouping and two decimals, so 1234.5 shows as "1,234.50",
 * keeping the default renderer's colors and borders.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DoubleRenderer extends DefaultTableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

	public DoubleRenderer()
	{
		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object numberObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		// The default renderer runs first to set colors and a plain text; that text is then
		// replaced. A null cell keeps the default renderer's text.
		final Component renderer = super.getTableCellRendererComponent(table,
				numberObj, isSelected, hasFocus, row, column);
		final Number number = (Number) numberObj;
		if (number != null)
		{
			setText(DECIMAL_FORMAT.format(number));
		}
		return renderer;
	}

}
