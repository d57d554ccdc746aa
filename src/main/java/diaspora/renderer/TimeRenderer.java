/*
 * Right-aligned table cell renderer that hands any Number, reduced to a long, to TimeUtil for its
 * text.
 */
package diaspora.renderer;

import diaspora.time.TimeUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a game time in millans as TimeUtil writes it; null shows "--".
 */
public class TimeRenderer extends DefaultTableCellRenderer
{

	public TimeRenderer()
	{
		// Alignment is set once here, for every cell this instance draws.
		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object timeObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				timeObj, isSelected, hasFocus, row, column);
		if (timeObj == null)
		{
			setText("--");
		} else
		{
			// longValue drops any fraction; a value that is not a Number fails the cast.
			setText(TimeUtil.timeToString(((Number) timeObj).longValue()));
		}
		return renderer;
	}

}
