/*
 * Table model for rows pushed by a faction listener. The subclass's listener calls setData from
 * whatever thread the faction notifies on. setData copies the rows at once, then swaps the copy in
 * on the Swing thread and fires a full data change. The table therefore only ever reads a complete
 * list. The listener stays registered until dispose() is called.
 */
package diaspora.faction.diplomacy;

import diaspora.faction.Faction;
import diaspora.faction.FactionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over rows a faction keeps, replaced on the Swing thread. It registers a listener
 * with the faction, so dispose() must be called to unregister it.
 */
public abstract class AbstractFactionTableModel<T> extends AbstractTableModel {

	private final Faction faction;
	private final FactionListener listener;
	private List<T> data = new ArrayList<T>();

	protected AbstractFactionTableModel(Faction faction) {
		this.faction = faction;
		// Called from this constructor before the subclass's own fields are initialised. A
		// subclass's createListener must not rely on its instance fields.
		this.listener = createListener();
		// Registration comes after the listener is built, because the faction may send an image as
		// soon as it is added.
		faction.addFactionListener(listener);
	}

	/**
	 * Called once by the constructor: the listener that passes the faction's rows to setData().
	 */
	protected abstract FactionListener createListener();

	public void dispose() {
		faction.removeFactionListener(listener);
	}

	protected void setData(Collection<T> rows) {
		// Copied on the caller's thread, so later changes to the faction's collection do not reach
		// the table.
		final List<T> copy = new ArrayList<T>(rows);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The list is replaced, never changed in place, so getRowCount and getRow on the
				// Swing thread always agree.
				data = copy;
				fireTableDataChanged();
			}
		});
	}

	/**
	 * The index is a model row index.
	 */
	protected T getRow(int index) {
		// Valid only for an index below the current getRowCount on the Swing thread.
		return data.get(index);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + "]";
	}
}
