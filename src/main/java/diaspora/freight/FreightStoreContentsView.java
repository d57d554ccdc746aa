/*
 * Table model listing a store's items as description, class and volume, plus a progress bar of the
 * store's load against its capacity. The constructor registers this view with the store, and
 * dispose unregisters it. The store reports changes through the row and data notification methods,
 * passing a whole item list. Each notification swaps that list in and fires the matching table
 * event on the Swing event thread, then refreshes the bar. So the table and bar change only on
 * that thread.
 */
package diaspora.freight;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel providing view of FreightStore.
 */
public class FreightStoreContentsView extends AbstractTableModel {
	private final int PROG_MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	/**
	 * Runs from 0 to PROG_MAX, so the load fraction is scaled to that range.
	 */
	private final JProgressBar pb = new JProgressBar(0, PROG_MAX);

	private FreightStore store;
	/**
	 * Starts empty, so the table shows no rows until the first notification. After that it is
	 * replaced wholesale, never edited in place.
	 */
	private ArrayList<FreightItem> items = new ArrayList<FreightItem>();

	private static final int COL_DESCRIPTION = 0;
	private static final int COL_CLASS = 1;
	private static final int COL_VOLUME = 2;

	public FreightStoreContentsView() {
		this(null);
	}

	/**
	 * Construct view on specific store.
	 *
	 * @param store store to view
	 */
	public FreightStoreContentsView(FreightStore store) {
		this.store = store;
		this.items = new ArrayList<FreightItem>();

		if(store != null) {
			store.addContentsView(this);
		}
		pb.setStringPainted(true);

		updateProgressBar();
	}

	public JProgressBar getLoadProgress() {
		return pb;
	}

	/**
	 * Queues the refresh onto the event thread, so callers on other threads can use it. The
	 * constructor calls it so the bar gets its first text.
	 */
	public void updateProgressBar() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateProgressBarImpl();
			}
		});
	}

	private void updateProgressBarImpl() {
		// With no store, the bar is shown full with placeholder text.
		if(store == null) {
			pb.setValue(PROG_MAX);
			pb.setString("- / -");
		} else if(store.getCapacity() <= 0L) {
			pb.setValue(PROG_MAX);
			pb.setString(String.format("%s / %s", DECIMAL_FORMAT.format(store.getLoad()),
				DECIMAL_FORMAT.format(store.getCapacity())));
		} else {
			// For example, load 750 and capacity 3,000 give 750 * 10000 / 3000 = 2500, a quarter
			// of the bar.
			int percent = (int) ((double) store.getLoad() * PROG_MAX / store.getCapacity());
			pb.setValue(percent);
			pb.setString(String.format("%s / %s", DECIMAL_FORMAT.format(store.getLoad()),
				DECIMAL_FORMAT.format(store.getCapacity())));
		}
	}

	public FreightItem getItem(int index) {
		return items.get(index);
	}

	/**
	 * Linear scan for the first row whose item reports mutableWith the given item; returns -1 when
	 * none matches.
	 */
	public int getRowOf(FreightItem item) {
		for(int i = 0; i < items.size(); i ++) {
			if(items.get(i).mutableWith(item)) {
				return i;
			}
		}

		return -1;
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		switch(column) {
			case COL_DESCRIPTION:
				return "Description";
			case COL_CLASS:
				return "Class";
			case COL_VOLUME:
				return "Volume (SCU)";
			default:
				return "col " + column;
		}
	}

	public Class<?> getColumnClass(int column) {
		switch(column) {
			case COL_DESCRIPTION:
				return FreightItem.class;
			case COL_CLASS:
				return FreightClass.class;
			case COL_VOLUME:
				return Long.class;
			default:
				return Object.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		FreightItem item = items.get(rowIndex);

		switch(columnIndex) {
			case COL_DESCRIPTION:
				return item;
			case COL_CLASS:
				return item.getType().getFreightClass();
			case COL_VOLUME:
				return item.getVolume();
			default:
				return null;
		}
	}

	/**
	 * The list is swapped in before the event fires, so listeners that read the model during the
	 * event see the new rows. The row indices must refer to that new list.
	 */
	public void rowsUpdated(final int firstRow, final int lastRow, final ArrayList<FreightItem> itemsCopy) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				items = itemsCopy;

				fireTableRowsUpdated(firstRow, lastRow);
				updateProgressBarImpl();
			}
		});
	}

	public void rowsInserted(final int firstRow, final int lastRow, final ArrayList<FreightItem> itemsCopy) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				items = itemsCopy;

				fireTableRowsInserted(firstRow, lastRow);
				updateProgressBarImpl();
			}
		});
	}

	public void rowsDeleted(final int firstRow, final int lastRow, final ArrayList<FreightItem> itemsCopy) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				items = itemsCopy;

				fireTableRowsDeleted(firstRow, lastRow);
				updateProgressBarImpl();
			}
		});
	}

	public void tableDataChanged(final ArrayList<FreightItem> itemsCopy) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				items = itemsCopy;

				fireTableDataChanged();
				updateProgressBarImpl();
			}
		});
	}

	public void dispose() {
		if(store != null) {
			store.removeContentsView(this);
		}
	}

	/**
	 * Marks every row as updated. With an empty list the event is skipped, because the range 0 to
	 * -1 would be invalid.
	 */
	public void update(final ArrayList<FreightItem> itemsCopy) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				items = itemsCopy;

				if(items.size() > 0) {
					fireTableRowsUpdated(0, items.size() - 1);
				}

				updateProgressBarImpl();
			}
		});
	}
}
