/*
 * Table cell renderer that sets text and tooltip together on each call.
 */
package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Plain text with the full text as tooltip, so clipped cells can still be read; null shows "--".
 */
public class StringRenderer extends DefaultTableCellRenderer
{

	public StringRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object stringObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				stringObj, isSelected, hasFocus, row, column);
		if (stringObj == null)
		{
			setText("--");
			// The one renderer draws every cell of its column, so clearing the tooltip keeps an
			// earlier cell's tooltip from lingering.
			setToolTipText(null);
		} else
		{
			final String text = stringObj.toString();
			setText(text);
			// An empty string gets no tooltip rather than an empty one.
			setToolTipText(text.isEmpty() ? null : text);
		}
		return renderer;
	}

}
