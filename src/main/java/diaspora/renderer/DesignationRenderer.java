/*
 * Table cell renderer for designations whose colour rules, getColor and applyColor, are
 * package-level helpers that DesignatedStringRenderer reuses, so both kinds of cell colour a
 * designation the same way.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a designation on its own colour, with white text.
 */
public class DesignationRenderer extends DefaultTableCellRenderer
{

	private static final Color BG_MILITARY = new Color(170, 30, 30);
	/**
	 * Six colours shared by every designation other than Military, picked by ordinal in getColor.
	 */
	private static final Color[] BG_OTHERS = { new Color(30, 90, 160),
			new Color(20, 120, 70), new Color(120, 80, 20),
			new Color(90, 50, 140), new Color(20, 110, 120),
			new Color(100, 100, 100) };
	private static final Color FG = Color.WHITE;

	public DesignationRenderer()
	{
	}

	/**
	 * Military is red; other designations take a fixed colour by their position in the enum.
	 */
	static Color getColor(Designation designation)
	{
		if (designation == Designation.Military)
		{
			return BG_MILITARY;
		}
		// The designation must not be null. The ordinal wraps modulo six: ordinal 7 gives 7 % 6 =
		// 1, the second colour, the same one ordinal 1 gets, so designations six apart share a
		// colour.
		return BG_OTHERS[designation.ordinal() % BG_OTHERS.length];
	}

	/**
	 * Colours the renderer for the designation, or with the table's colours when it is null.
	 */
	static void applyColor(DefaultTableCellRenderer renderer, JTable table,
			Designation designation, boolean isSelected)
	{
		if (designation == null)
		{
			if (isSelected)
			{
				renderer.setBackground(table.getSelectionBackground());
				renderer.setForeground(table.getSelectionForeground());
			} else
			{
				renderer.setBackground(table.getBackground());
				renderer.setForeground(table.getForeground());
			}
		} else
		{
			final Color color = getColor(designation);
			// Selection darkens the designation's colour instead of using the table's selection
			// colour; the text stays white either way.
			renderer.setBackground(isSelected ? color.darker() : color);
			renderer.setForeground(FG);
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object designationObj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				designationObj, isSelected, hasFocus, row, column);

		// Any non-null value that is not a Designation fails this cast.
		final Designation designation = (Designation) designationObj;
		setText(designation == null ? "--" : designation.toString());
		applyColor(this, table, designation, isSelected);

		return renderer;
	}

}
