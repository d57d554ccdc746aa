/*
 * Exposes one table row per freight type, with the row index equal to the type's ordinal and
 * columns for the type, its class and its current load. Cells read the store afresh on every call,
 * so the model keeps no copy of loads. update() only tells listeners that every row may have
 * changed.
 */
package diaspora.freight;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel with one row per freight type showing a store's load against the type's limit.
 * FreightLimitRenderer draws the Load column.
 */
public class FreightStoreLimitsView extends AbstractTableModel {
	/**
	 * Cached because values() makes a new array on each call; with 106 types, rows run from 0 to
	 * 105.
	 */
	private static final FreightType[] TYPES = FreightType.values();

	private static final int COL_TYPE = 0;
	private static final int COL_CLASS = 1;
	private static final int COL_LOAD = 2;

	private final FreightStore store;

	public FreightStoreLimitsView(FreightStore store) {
		this.store = store;
	}

	public FreightType getType(int row) {
		return TYPES[row];
	}

	/**
	 * Null when the type is unlimited.
	 */
	public Long getLimit(int row) {
		return store.getLimit(TYPES[row]);
	}

	public long getLoad(int row) {
		return store.getLoad(TYPES[row]);
	}

	/**
	 * May be called from any thread; the notice is queued on the event thread.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Covers every row, since no per-type change is tracked.
				fireTableRowsUpdated(0, TYPES.length - 1);
			}
		});
	}

	public int getRowCount() {
		return TYPES.length;
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		switch(column) {
			case COL_TYPE:
				return "Type";
			case COL_CLASS:
				return "Class";
			case COL_LOAD:
				return "Load [Limit]";
			default:
				// An unknown column index gets a placeholder name instead of an exception.
				return "col " + column;
		}
	}

	public Class<?> getColumnClass(int column) {
		switch(column) {
			case COL_TYPE:
				return FreightType.class;
			case COL_CLASS:
				return FreightClass.class;
			case COL_LOAD:
				return Long.class;
			default:
				return Object.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex) {
			case COL_TYPE:
				return TYPES[rowIndex];
			case COL_CLASS:
				return TYPES[rowIndex].getFreightClass();
			case COL_LOAD:
				return getLoad(rowIndex);
			default:
				return null;
		}
	}
}
