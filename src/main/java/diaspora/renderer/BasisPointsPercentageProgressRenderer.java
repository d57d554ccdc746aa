/*
 * Draws a table cell as a progress bar filled in basis points out of 10000 and labels it as a
 * percentage with two decimals. A null cell, a null inner value or a negative inner value shows an
 * empty bar with "--".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BasisPointsPercentageProgressRenderer extends JProgressBar implements TableCellRenderer
{

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

	public BasisPointsPercentageProgressRenderer()
	{
		super();
		this.setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object percentageValueObject, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		if (percentageValueObject == null)
		{
			setMaximum(1);
			setValue(0);
			setString("--");
		} else
		{
			final BasisPointsPercentage percentage = (BasisPointsPercentage) percentageValueObject;
			final Integer percentageValue = percentage.getValue();
			// The 10000 maximum matches basis points, so a value of 2550 fills a quarter of the
			// bar and prints as "25.50%".
			setMaximum(10000);
			if (percentageValue != null && percentageValue.intValue() >= 0)
			{
				setValue(percentageValue);
				setString(DECIMAL_FORMAT.format(percentageValue.intValue()
						/ 100.) + "%");
			} else
			{
				setValue(0);
				setString("--");
			}
		}

		return this;
	}
}
