/*
 * Table cell renderer for DesignatedString values that sets the text itself and leaves the colour
 * choice to DesignationRenderer.applyColor.
 */
package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the text on the colour of its designation, as DesignationRenderer draws it.
 */
public class DesignatedStringRenderer extends DefaultTableCellRenderer
{

	public DesignatedStringRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object designatedStringObj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		final Component renderer = super.getTableCellRendererComponent(table,
				designatedStringObj, isSelected, hasFocus, row, column);

		if (designatedStringObj == null)
		{
			setText("--");
			// Passing a null designation gives the table's usual colours, so an empty cell looks
			// like any other.
			DesignationRenderer.applyColor(this, table, null, isSelected);
		} else
		{
			// Any non-null value other than a DesignatedString fails this cast.
			final DesignatedString designatedString = (DesignatedString) designatedStringObj;
			setText(designatedString.getString());
			DesignationRenderer.applyColor(this, table,
					designatedString.getDesignation(), isSelected);
		}

		return renderer;
	}

}
