package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Debug view of the AI values a faction's controller keeps on one of its fleets, keys 0 to
 * MAX_KEY, refreshed whenever the panel is shown.
 */
public class FactionFleetAIContextViewPanel extends InfoPanel {
	private static final int MAX_KEY = 255;
	private static final String[] COLUMNS = { "Key", "Kind", "Value" };

	private final Faction faction;
	private final Fleet fleet;
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public FactionFleetAIContextViewPanel(DiasporaContext context, Faction faction, Fleet fleet) {
		super("Fleet AI");
		this.faction = faction;
		this.fleet = fleet;
		setLayout(new BorderLayout());
		final JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		refresh();
	}

	@Override
	public void setParentFrameVisible(boolean visible) {
		if (visible) {
			refresh();
		}
	}

	private void refresh() {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			model.setRowCount(0);
			for (int key = 0; key <= MAX_KEY; key++) {
				final Long integerValue = fleet.getAIIntegerValue(key);
				if (integerValue != null) {
					model.addRow(new Object[] { key, "Integer", integerValue.toString() });
				}
				final String stringValue = fleet.getAIStringValue(key);
				if (stringValue != null) {
					model.addRow(new Object[] { key, "String", stringValue });
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + ", " + fleet + "]";
	}
}
