/*
 * Shows a SuspendableLong as a right-aligned grouped number, with a yellow background while it is
 * suspended, darker yellow when selected. Cells that are not suspended get the table's normal or
 * selection colors, and a null cell shows "--" in those colors.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SuspendableLongRenderer extends DefaultTableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	private Color BG_SUSPENDED = Color.YELLOW;
	private Color BG_SUSPENDED_SELECTED = Color.YELLOW.darker();

	public SuspendableLongRenderer()
	{
		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object longObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				longObj, isSelected, hasFocus, row, column);
		final boolean suspended;

		if (longObj == null)
		{
			setText("--");
			suspended = false;
		} else
		{
			final SuspendableLong suspendableLong = (SuspendableLong) longObj;
			setText(DECIMAL_FORMAT.format(suspendableLong.getValue()));
			suspended = suspendableLong.isSuspended();
		}

		// The suspended yellow takes the place of the selection background; the text color is left
		// as the default renderer set it.
		if (suspended)
		{
			if (isSelected)
			{
				setBackground(BG_SUSPENDED_SELECTED);
			} else
			{
				setBackground(BG_SUSPENDED);
			}
		} else if (isSelected)
		{
			// Colors are set explicitly because the reused instance may still carry the yellow
			// from a suspended cell drawn earlier.
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		return renderer;
	}

}
