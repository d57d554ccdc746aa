/*
 * Draws a LongFieldProgress as a bar of value over max at a 10000 scale, labelled with the field
 * strength instead of the value or max. A null cell, or a max and value both zero or below, shows
 * an empty bar with "--".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongFieldProgressRenderer extends JProgressBar implements
		TableCellRenderer
{

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public LongFieldProgressRenderer()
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
			final LongFieldProgress progress = (LongFieldProgress) progressObject;
			final long value = progress.getValue();
			final long max = progress.getMax();
			final long fieldStrength = progress.getFieldStrength();

			if (max <= 0 && value <= 0)
			{
				setMaximum(1);
				setValue(0);
				setString("--");
			} else
			{
				setMaximum(MAX);
				// Dividing in double avoids long overflow and truncation: value 750 of max 1000
				// gives 7500, and the label shows the field strength, e.g. 12000 as "12,000".
				setValue((int) (value * (double) MAX / max));
				setString(DECIMAL_FORMAT.format(fieldStrength));
			}

		}

		return this;
	}

}
