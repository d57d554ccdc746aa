/*
 * Renders a TimeProgress cell value as a progress bar with text. Null shows "--". A pending value
 * shows an empty bar labelled with its pending freight type when there is one. A complete value
 * shows a full bar. Otherwise the bar fills by the elapsed fraction of the duration on a 0..MAX
 * scale, and the remaining time is the label. The one instance is reused for every cell, so each
 * branch sets maximum, value and string afresh.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;
import diaspora.time.TimeUtil;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TimeProgressRenderer extends JProgressBar implements TableCellRenderer {
	/**
	 * Scale for the in-progress bar: 10000 steps give hundredth-of-a-percent resolution.
	 */
	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	
	public TimeProgressRenderer() {
		setStringPainted(true);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		
		if (value == null) {
			setMaximum(1);
			setValue(0);
			setString("--");
		} else {
			TimeProgress tf = (TimeProgress) value;
			if (tf.isPending()) {
				setMaximum(1);
				setValue(0);
				FreightType ft = tf.getPendingFreightType();
				if (ft != null) {
					setString("Pending [" + ft + "]");
				} else {
					setString("Pending");
				}
			} else if (tf.isComplete()) {
				setMaximum(1);
				setValue(1);
				setString("Complete");
			} else {
				setMaximum(MAX);
				long now = tf.getClockTimeMillans();
				long endTime = tf.getCompletionTimeMillans();
				long length = tf.getDurationMillans();
				
				long timeToGo = endTime - now;
				
				// Clamping keeps an overdue task at a full bar and a zero label, so val cannot
				// pass MAX.
				timeToGo = Math.max(0, timeToGo);
				int val; 
				if (length == 0) {
					// A zero duration counts as fully progressed
					val = MAX;
				} else {
					// Example: length 1000 and timeToGo 250 give (750 * 10000) / 1000 = 7500, a
					// bar three quarters full. The product stays in long until the int cast.
					val = (int) (((length - timeToGo) * MAX)/length);
				}
				setValue(val);
				
				
				setString(TimeUtil.timeToString(timeToGo));
			}
		}
		return this;
	}

}
