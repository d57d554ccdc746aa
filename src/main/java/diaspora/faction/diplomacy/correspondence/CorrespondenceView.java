package diaspora.faction.diplomacy.correspondence;

import diaspora.faction.Faction;
import diaspora.faction.FactionAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over a faction's correspondence, newest first. It registers with the faction, so
 * dispose() must be called to unregister it.
 */
public class CorrespondenceView extends AbstractTableModel {
	public static final int COL_TIME = 0;
	public static final int COL_FROM = 1;
	public static final int COL_SUBJECT = 2;

	private final Faction faction;
	private List<Message> data = new ArrayList<Message>();

	private final FactionAdapter listener = new FactionAdapter() {
		@Override
		public void factionMessageImage(Faction faction, Collection<Message> messages) {
			setData(messages);
		}

		@Override
		public void factionMessageAdded(Faction faction, Message message) {
			setData(faction.getMessages());
		}

		@Override
		public void factionMessageRemoved(Faction faction, Message message) {
			setData(faction.getMessages());
		}
	};

	public CorrespondenceView(Faction faction) {
		this.faction = faction;
		faction.addFactionListener(listener);
	}

	public void dispose() {
		faction.removeFactionListener(listener);
	}

	private void setData(Collection<Message> messages) {
		final List<Message> newest = new ArrayList<Message>(messages);
		Collections.reverse(newest);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				data = newest;
				fireTableDataChanged();
			}
		});
	}

	/**
	 * The index is a model row index.
	 */
	public Message getMessage(int index) {
		return data.get(index);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TIME: return "Time";
		case COL_FROM: return "From";
		case COL_SUBJECT: return "Subject";
		default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TIME: return Long.class;
		default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final Message message = data.get(rowIndex);
		switch (columnIndex) {
		case COL_TIME: return message.getTimeMillans();
		case COL_FROM: return message.getSenderName();
		case COL_SUBJECT: return (message.isRead() ? "" : "* ") + message.getSubject();
		default: return null;
		}
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + "]";
	}
}
