/*
 * Colors legislation types in a table: decrease types get a red background, increase types get
 * green, and every other type gets blue, all with white text and darkened when selected. A null
 * cell shows "--" with the table's own colors.
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.LegislationType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LegislationTypeRenderer extends DefaultTableCellRenderer
{

	private Color BG_INCREASE = new Color(0, 133, 66);
	private Color BG_DECREASE = new Color(200, 0, 0);
	private Color BG_REFORM = new Color(8, 64, 129);
	private Color FG = Color.WHITE;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object legislationTypeObj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				legislationTypeObj, isSelected, hasFocus, row, column);

		final LegislationType legislationType = (LegislationType) legislationTypeObj;

		if (legislationTypeObj == null)
		{
			setText("--");
			// The table's colors are set again here because the renderer instance still holds the
			// colors of the last cell it drew.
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
			setText(legislationType.toString());

			Color color = null;
			switch (legislationType)
			{
			case DecreaseIndividualFreedom:
			case DecreaseParticipation:
			case DecreaseRuleOfLaw:
			case DecreaseSecularism:
				color = BG_DECREASE;
				break;
			case IncreaseIndividualFreedom:
			case IncreaseParticipation:
			case IncreaseRuleOfLaw:
			case IncreaseSecularism:
				color = BG_INCREASE;
				break;
			// Any type not listed above, including constants added to the enum later, falls
			// through to the reform blue.
			default:
				color = BG_REFORM;
				break;
			}
			if (isSelected)
			{
				setBackground(color.darker());
			} else
			{
				setBackground(color);
			}
			// The text stays white whether or not the row is selected.
			setForeground(FG);
		}

		return renderer;
	}

}
