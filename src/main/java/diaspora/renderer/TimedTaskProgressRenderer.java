/*
 * Renders a TimedTaskProgress cell as a progress bar. For any non-null value the label is the
 * task's own status, and null shows "--". Pending gives an empty bar and complete a full one.
 * Otherwise the bar shows the elapsed fraction of the duration on a 0..MAX scale.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TimedTaskProgressRenderer extends JProgressBar implements TableCellRenderer {
	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	
	public TimedTaskProgressRenderer() {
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
			TimedTaskProgress tf = (TimedTaskProgress) value;
			// The label is set before the branches, so every non-null case shows the status rather
			// than a remaining time.
			setString(tf.getStatus());
			
			if (tf.isPending()) {
				setMaximum(1);
				setValue(0);
			} else if (tf.isComplete()) {
				setMaximum(1);
				setValue(1);
			} else {
				setMaximum(MAX);
				long now = tf.getClockTimeMillans();
				long endTime = tf.getCompletionTimeMillans();
				long length = tf.getDurationMillans();
				
				long timeToGo = endTime - now;
				
				timeToGo = Math.max(0, timeToGo);
				int val; 
				if (length == 0) {
					// A zero duration counts as fully progressed
					val = MAX;
				} else {
					// Example: length 4000 and timeToGo 1000 give (3000 * 10000) / 4000 = 7500.
					val = (int) (((length - timeToGo) * MAX)/length);
				}
				setValue(val);
				
			}
		}
		return this;
	}

}
