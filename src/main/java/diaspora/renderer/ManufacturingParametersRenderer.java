/*
 * Shows a manufacturing recipe by its freight type name, colored by that type's freight class and
 * darkened when selected. Its tooltip lists the batch output and the constituents one batch needs,
 * as an HTML table built by ManifestUtil. A null cell shows "--" with no tooltip.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestUtil;
import diaspora.installation.factory.ManufacturingParameters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ManufacturingParametersRenderer extends DefaultTableCellRenderer
{
	public ManufacturingParametersRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object parametersObj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				parametersObj, isSelected, hasFocus, row, column);

		if (parametersObj == null)
		{
			setText("--");
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		} else
		{
			final ManufacturingParameters parameters = (ManufacturingParameters) parametersObj;
			final FreightType type = parameters.getType();
			setText(type.toString());

			// The html tags make Swing draw the tooltip as HTML, so the table and the line break
			// render.
			setToolTipText("<html>Requirements for batch of "
					+ parameters.getBatchOutput() + ":<br>"
					+ ManifestUtil.manifestToHTMLTable(parameters
							.getBatchConstituents()) + "</html>");

			FreightClassUtil.applyColor(this, type.getFreightClass());
		}

		// Darkening comes after the class color, so a selected row shows a darker shade of that
		// color.
		if (isSelected)
		{
			setBackground(getBackground().darker());
		}

		return renderer;
	}

}
