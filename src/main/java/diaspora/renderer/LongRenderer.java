/*
 * Right-aligned table cell renderer that formats any Number through a per-instance DecimalFormat.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned long with thousands separators, so 1234567 shows as "1,234,567"; null shows "--".
 */
public class LongRenderer extends DefaultTableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public LongRenderer()
	{
		// Alignment is set once here, for every cell this instance draws.
		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object longObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				longObj, isSelected, hasFocus, row, column);
		if (longObj == null)
		{
			setText("--");
		} else
		{
			// Any Number is accepted and reduced with longValue, so a Double 2.9 shows "2"; a
			// value that is not a Number fails the cast.
			setText(DECIMAL_FORMAT.format(((Number) longObj).longValue()));
		}
		return renderer;
	}

}
