/*
 * Shows a store limit cell either as a plain formatted load number or as a progress bar of load
 * against limit. The limit and load come from the table's model, which must be a
 * FreightStoreLimitsView. A null limit hands the cell to a shared default renderer, a zero limit
 * uses a two-step bar, and any other limit scales the bar to a fixed resolution.
 */
package diaspora.freight;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for FreightLimit component.  Displays either progress bar of limit
 * capacity or actual load, depending on whether or not StorageLimit exists or
 * not.
 */
public class FreightLimitRenderer extends JProgressBar implements TableCellRenderer {
	/**
	 * Bar resolution. For example, load 2,500 against limit 10,000 gives 2500 * 10000 / 10000 =
	 * 2500, a quarter-full bar.
	 */
	private final int MAX = 10000;
	private static final DefaultTableCellRenderer UNLIMITED_RENDERER = new DefaultTableCellRenderer();
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public FreightLimitRenderer() {
		super();
		this.setStringPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		FreightStoreLimitsView model = (FreightStoreLimitsView) table.getModel();

		// The view row can differ from the model row when the table is sorted or filtered, so
		// convert it before asking the model for limit and load.
		row = table.convertRowIndexToModel(row);

		Long limit = model.getLimit(row);
		long load = model.getLoad(row);

		if(limit == null) {
			// The default renderer sets up the selection and focus colours first, then its text is
			// replaced with the formatted load.
			UNLIMITED_RENDERER.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
			UNLIMITED_RENDERER.setText(DECIMAL_FORMAT.format(load));
			return UNLIMITED_RENDERER;
		} else if(limit == 0) {
			setMaximum(1);
			setString(DECIMAL_FORMAT.format(load) + " [0]");

			if(load > limit)
				setValue(1);
			else
				setValue(0);
		} else {
			setMaximum(MAX);
			setValue((int) ((double) load * MAX / limit));
			setString(DECIMAL_FORMAT.format(load) + " [" + DECIMAL_FORMAT.format(limit) + "]");
		}

		return this;
	}
}
