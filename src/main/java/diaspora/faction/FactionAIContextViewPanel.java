package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Debug view of a faction's AI contexts: one row per key and kind, refreshed whenever the panel is
 * shown.
 */
public class FactionAIContextViewPanel extends InfoPanel {
	private static final String[] COLUMNS = { "Key", "Kind", "Value" };

	private final Faction faction;
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public FactionAIContextViewPanel(DiasporaContext context, Faction faction) {
		super("Faction AI");
		this.faction = faction;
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
			addRows("Integer", faction.getAIIntegerContext());
			addRows("String", faction.getAIStringContext());
			addRows("String set", faction.getAIStringSetContext());
			addRows("Integer map", faction.getAIIntegerMapContext());
			addRows("Integer list", faction.getAIIntegerListContext());
			addRows("Double list", faction.getAIDoubleListContext());
		} finally {
			lock.unlock();
		}
	}

	private void addRows(String kind, Map<Integer, ?> context) {
		for (Map.Entry<Integer, ?> entry : new TreeMap<Integer, Object>(context).entrySet()) {
			model.addRow(new Object[] { entry.getKey(), kind, String.valueOf(entry.getValue()) });
		}
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + "]";
	}
}
