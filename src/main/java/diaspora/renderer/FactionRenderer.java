/*
 * Table cell renderer that writes a faction's name and colours the cell on every call, using the
 * table's colours only for an empty cell.
 */
package diaspora.renderer;

import diaspora.faction.Faction;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a faction's name in its primary colour on black.
 */
public class FactionRenderer extends DefaultTableCellRenderer
{

	private final Color BG = Color.BLACK;
	private final Color BG_SELECTED = Color.DARK_GRAY;

	public FactionRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object factionObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				factionObj, isSelected, hasFocus, row, column);

		// A null faction shows "--" in the table's normal or selection colours, so empty cells
		// match the rest of the row.
		if (factionObj == null)
		{
			setText("--");
			if (isSelected)
			{
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else
			{
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
		} else
		{
			final Faction faction = (Faction) factionObj;
			setText(faction.getName());
			// Selection only lightens the background to dark grey; the text keeps the faction's
			// primary colour.
			setBackground(isSelected ? BG_SELECTED : BG);
			setForeground(faction.getFactionColours().getPrimaryColor());
		}

		return renderer;
	}

}
