/*
 * Shows a freight item's description in a cell, colored by its freight class through
 * FreightClassUtil and darkened when the row is selected. The context and faction given at
 * construction are kept in fields.
 */
package diaspora.renderer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FreightItemRenderer extends DefaultTableCellRenderer
{

	private final DiasporaContext context;
	private final Faction faction;

	private static final Color BG_JUNK_XENOTECH = new Color(155, 150, 160);
	private static final Color FG_JUNK_XENOTECH = Color.WHITE;

	public FreightItemRenderer(DiasporaContext context, Faction faction)
	{
		this.context = context;
		this.faction = faction;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object freightItemObj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				freightItemObj, isSelected, hasFocus, row, column);

		if (freightItemObj == null)
		{
			setText("--");
			// The tooltip is cleared because the same renderer instance draws every cell.
			setToolTipText(null);
			// A null freight class is passed for the empty cell.
			FreightClassUtil.applyColor(this, null);
		} else
		{
			final FreightItem freightItem = (FreightItem) freightItemObj;
			setText(freightItem.getDescription());
			FreightClassUtil.applyColor(this, freightItem.getType()
					.getFreightClass());
		}

		// Darkening runs after the class color is applied, so a selected row shows a darker shade
		// of the class color instead of the table's selection color.
		if (isSelected)
		{
			setBackground(getBackground().darker());
		}

		return renderer;
	}

}
