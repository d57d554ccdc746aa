/*
 * Shows an Efficiency as a percentage on a background whose hue moves with the efficiency value,
 * darkened when selected. A null cell is drawn as 0.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EfficiencyRenderer extends DefaultTableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00%");

	public EfficiencyRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object efficiencyObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				efficiencyObj, isSelected, hasFocus, row, column);

		double efficiency = 0;
		if (efficiencyObj != null)
		{
			efficiency = ((Efficiency) efficiencyObj).getEfficiency();
		}

		final Efficiency efficiencyStatus = (Efficiency) efficiencyObj;

		// Hue runs from 0.07 at efficiency 0 (orange) to 0.34 at efficiency 1 (green), so 0.5
		// gives 0.205, at full saturation and brightness.
		final int rgb = Color.HSBtoRGB(
				(float) (.07f + efficiency * .27f), 1f, 1f);
		final Color color = new Color(rgb);
		setBackground(isSelected ? color.darker() : color);
		// The percent pattern multiplies by 100, so 0.853 shows as "85.30%".
		setText(DECIMAL_FORMAT.format(efficiency));

		return renderer;
	}

}
