/*
 * Draws a LongProgress as a bar of value over max at a 10000 scale, labelled with the value alone.
 * A value above max shows a full bar labelled with the max and a trailing "+". When built with
 * tooltips on, a positive max also appears as the tooltip.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongProgressValueOnlyRenderer extends JProgressBar implements
		TableCellRenderer
{

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	/**
	 * Fixed at construction; the no-argument constructor leaves tooltips off.
	 */
	private boolean showToolTips = false;

	public LongProgressValueOnlyRenderer()
	{
		this(false);
	}

	public LongProgressValueOnlyRenderer(boolean showToolTips)
	{
		super();
		this.setStringPainted(true);
		this.showToolTips = showToolTips;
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

			// The tooltip is set or cleared on every call because the one instance draws every
			// cell.
			if(max > 0 && showToolTips)
				setToolTipText(DECIMAL_FORMAT.format(max));
			else
				setToolTipText(null);
			
			if (max <= 0 && value <= 0)
			{
				setMaximum(1);
				setValue(0);
				setString("--");
			} else
			{
				setMaximum(MAX);
				if (max < 0)
				{
					setValue(0);
					setString(DECIMAL_FORMAT.format(value));
				} else if (value > max)
				{
					setValue(MAX);
					setString(DECIMAL_FORMAT.format(max) + "+");
				} else
				{
					// Value 25 of max 100 fills 2500 of 10000 and reads "25".
					setValue((int) (value * (double) MAX / max));
					setString(DECIMAL_FORMAT.format(value));
				}
			}

		}

		return this;
	}

}
