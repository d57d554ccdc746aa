/*
 * Draws a LongProgress as a bar of value over max at a 10000 scale, labelled with the max alone. A
 * null cell, or a max and value both zero or below, shows an empty bar with "--".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongProgressMaxOnlyRenderer extends JProgressBar implements
		TableCellRenderer
{

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public LongProgressMaxOnlyRenderer()
	{
		super();
		this.setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object progressObject, boolean isSelected, boolean hasFocus,
			int row, int column)
	{

		if (progressObject == null)
		{
			setMaximum(1);
			setValue(0);
			setString("--");
		} else
		{
			final LongProgress progress = (LongProgress) progressObject;
			final long value = progress.getValue();
			final long max = progress.getMax();

			if (max <= 0 && value <= 0)
			{
				setMaximum(1);
				setValue(0);
				setString("--");
			} else
			{
				setMaximum(MAX);
				// A negative max with a positive value cannot be scaled, so the bar stays empty
				// and the label shows the value.
				if (max < 0)
				{
					setValue(0);
					setString(DECIMAL_FORMAT.format(value));
				} else
				{
					// Value 40 of max 200 fills 2000 of 10000, a fifth of the bar, and the label
					// reads "200".
					setValue((int) (value * (double) MAX / max));
					setString(DECIMAL_FORMAT.format(max));
				}
			}

		}

		return this;
	}

}
