/*
 * Swing table model with a single row. Under BigLock it copies an agent's fields into private
 * fields, so painting reads only those copies and never the model. update copies again and fires a
 * row change on the event thread. After dispose, update does nothing.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.renderer.DesignatedString;
import diaspora.solar.object.fleet.Fleet;

import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * One-row table of an agent: name, state, managed fleet, active behaviour and the number of
 * behaviours it chooses among. The values are read on update.
 */
public class AgentDetailsView extends AbstractTableModel {
	/**
	 * Column indices shared by getColumnName, getColumnClass and getValueAt; getColumnCount must
	 * match how many there are.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_STATE = 1;
	public static final int COL_FLEET = 2;
	public static final int COL_BEHAVIOUR = 3;
	public static final int COL_BEHAVIOURS = 4;

	private final Agent agent;
	/**
	 * Set by dispose and checked only by update.
	 */
	private boolean disposed;
	private String name;
	private AgentState state;
	private DesignatedString fleet;
	private String behaviour;
	/**
	 * Boxed as a Long, so getColumnClass can report a numeric type to the table.
	 */
	private Long behaviours;

	public AgentDetailsView(Agent agent) {
		this.agent = agent;
		read();
	}

	private void read() {
		// All fields are read under one hold of the lock, so the row is consistent; the agent's
		// getters take the same lock again, which reentrancy allows.
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			name = agent.getName();
			state = agent.getState();
			Fleet managing = agent.getManaging();
			// With no managed fleet, the cell shows an empty value.
			fleet = managing == null ? null : new DesignatedString(managing.getName(), managing.getDesignation());
			// Reset first so that with no Active behaviour the cell ends up empty; if several were
			// Active, the last one in the list would be shown.
			behaviour = null;
			// Counts the copy returned by getBehaviours, so the result equals that copy's size.
			long count = 0;
			for (Behaviour b : agent.getBehaviours()) {
				count++;
				if (b.getState() == BehaviourState.Active) {
					behaviour = b.getName();
				}
			}
			behaviours = count;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the agent again and repaints, on the Swing thread.
	 */
	public void update() {
		if (disposed) {
			return;
		}
		read();
		// On the event thread the event fires at once; otherwise it is queued, and the copies may
		// be refreshed again before it runs, which only makes the row newer.
		if (SwingUtilities.isEventDispatchThread()) {
			fireTableRowsUpdated(0, 0);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTableRowsUpdated(0, 0);
				}
			});
		}
	}

	public void dispose() {
		disposed = true;
	}

	public int getRowCount() {
		return 1;
	}

	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_NAME: return "Name";
			case COL_STATE: return "State";
			case COL_FLEET: return "Fleet";
			case COL_BEHAVIOUR: return "Behaviour";
			case COL_BEHAVIOURS: return "Behaviours";
			// Fallback name for an index outside the five columns.
			default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_NAME: return String.class;
			case COL_STATE: return AgentState.class;
			case COL_FLEET: return DesignatedString.class;
			case COL_BEHAVIOUR: return String.class;
			case COL_BEHAVIOURS: return Long.class;
			default: return Object.class;
		}
	}

	/**
	 * row is ignored, since the table has only one row.
	 */
	public Object getValueAt(int row, int column) {
		switch (column) {
			case COL_NAME: return name;
			case COL_STATE: return state;
			case COL_FLEET: return fleet;
			case COL_BEHAVIOUR: return behaviour;
			case COL_BEHAVIOURS: return behaviours;
			default: return null;
		}
	}
}
