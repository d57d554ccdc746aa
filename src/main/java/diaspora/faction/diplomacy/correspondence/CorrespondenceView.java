/*
 * Table model that mirrors a faction's messages in reverse order. The listener it supplies to the
 * base class takes the full list from the image and, on every add or remove, re-reads the whole
 * list from the faction instead of patching one row. Column values are derived from the Message on
 * each call, so a read flag changed elsewhere shows as soon as that row is repainted.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.faction.Faction;
import diaspora.faction.FactionAdapter;
import diaspora.faction.FactionListener;
import diaspora.faction.diplomacy.AbstractFactionTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Table model over a faction's correspondence, newest first. It registers with the faction, so
 * dispose() must be called to unregister it.
 */
public class CorrespondenceView extends AbstractFactionTableModel<Message> {
	public static final int COL_TIME = 0;
	public static final int COL_FROM = 1;
	public static final int COL_SUBJECT = 2;

	public CorrespondenceView(Faction faction) {
		super(faction);
	}

	@Override
	protected FactionListener createListener() {
		return new FactionAdapter() {
			@Override
			public void factionMessageImage(Faction faction, Collection<Message> messages) {
				setMessages(messages);
			}

			@Override
			public void factionMessageAdded(Faction faction, Message message) {
				// The single message is ignored; rebuilding from getMessages keeps order and
				// contents in step with the faction.
				setMessages(faction.getMessages());
			}

			@Override
			public void factionMessageRemoved(Faction faction, Message message) {
				setMessages(faction.getMessages());
			}
		};
	}

	private void setMessages(Collection<Message> messages) {
		// Copies before reversing so the faction's own collection keeps its order; the result is
		// newest first only if that order runs oldest first.
		final List<Message> newest = new ArrayList<Message>(messages);
		Collections.reverse(newest);
		setData(newest);
	}

	/**
	 * The index is a model row index.
	 */
	public Message getMessage(int index) {
		return getRow(index);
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
		// Unknown indexes get a placeholder such as "col 3" instead of failing.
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
		final Message message = getRow(rowIndex);
		switch (columnIndex) {
		// The long is boxed to Long, matching getColumnClass so the time renderer applies.
		case COL_TIME: return message.getTimeMillans();
		case COL_FROM: return message.getSenderName();
		// Unread subjects get a "* " prefix, e.g. "* Truce", which drops once the message is read.
		case COL_SUBJECT: return (message.isRead() ? "" : "* ") + message.getSubject();
		default: return null;
		}
	}
}
