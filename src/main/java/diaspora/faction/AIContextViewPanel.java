/*
 * Base for read-only debug tables. A subclass supplies fillRows, which calls addRow once per
 * value. refresh rebuilds the whole table under BigLock each time the parent frame is shown.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Debug table of AI values (key, kind, value), filled under the lock when built and whenever the
 * panel is shown again.
 */
abstract class AIContextViewPanel extends InfoPanel {
	private static final String[] COLUMNS = { "Key", "Kind", "Value" };

	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	AIContextViewPanel(String title) {
		super(title);
		setLayout(new BorderLayout());
		final JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Adds one row per value; the table is empty when this is called.
	 */
	abstract void fillRows();

	final void addRow(int key, String kind, Object value) {
		// Every value is stored as its String.valueOf text, so null shows as "null". The model
		// reports each column as Object, so the sorter compares text and key 10 sorts before key
		// 9.
		model.addRow(new Object[] { key, kind, String.valueOf(value) });
	}

	@Override
	public void setParentFrameVisible(boolean visible) {
		// Hiding the frame does nothing; the rows stay as they were until the next showing.
		if (visible) {
			refresh();
		}
	}

	final void refresh() {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// Rows are cleared first, which gives fillRows the empty table it expects.
			model.setRowCount(0);
			fillRows();
		} finally {
			lock.unlock();
		}
	}
}
