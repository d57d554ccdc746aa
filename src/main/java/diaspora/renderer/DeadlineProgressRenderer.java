/*
 * Draws the time left before a deadline as a bar that empties as the clock nears the deadline,
 * labelled with the remaining time from TimeUtil. A null cell shows a full bar with "--", and an
 * expired deadline shows an empty bar labelled "Expired". The one bar instance is reconfigured and
 * returned for every cell.
 */
package diaspora.renderer;

import diaspora.time.TimeUtil;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DeadlineProgressRenderer extends JProgressBar implements TableCellRenderer
{

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public DeadlineProgressRenderer()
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
			setValue(1);
			setString("--");
		} else
		{
			final DeadlineProgress progress = (DeadlineProgress) progressObject;
			if (progress.isExpired())
			{
				setMaximum(1);
				setValue(0);
				setString("Expired");
			} else
			{
				setMaximum(MAX);
				final long clockTime = progress.getClockTimeMillans();
				final long deadline = progress.getDeadlineTimeMillans();
				final long duration = progress.getDurationMillans();
				// Clamping at zero keeps the fill from going negative when the clock has already
				// passed the deadline.
				final long timeLeft = Math.max(0, deadline - clockTime);
				// A zero duration would divide by zero, so the bar is simply shown empty.
				if (duration == 0)
				{
					setValue(0);
				} else
				{
					// The long product is taken before dividing, so precision is kept: 15000 ms
					// left of a 60000 ms duration gives 15000*10000/60000 = 2500, a quarter-full
					// bar.
					setValue((int) (timeLeft * MAX / duration));
				}
				setString(TimeUtil.timeToString(timeLeft));
			}
		}

		return this;
	}

}
