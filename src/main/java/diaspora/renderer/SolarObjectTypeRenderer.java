/*
 * Table cell renderer that shows any value's toString, or "--" for null.
 */
package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a solar object type by name; null shows "--".
 */
public class SolarObjectTypeRenderer extends DefaultTableCellRenderer
{

	public SolarObjectTypeRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object typeObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		// The superclass call sets the colours and font for selection and focus; only the text is
		// replaced afterwards.
		final Component renderer = super.getTableCellRendererComponent(table,
				typeObj, isSelected, hasFocus, row, column);
		setText(typeObj == null ? "--" : typeObj.toString());
		return renderer;
	}

}
