/*
 * Stores per-system faction variable values in a LinkedHashMap, so the order in which values were
 * first set survives updates, and reports each add, update and removal to listeners. The map is
 * changed under the object's lock, but listeners are called after the lock is released, from a
 * copy-on-write list that each loop reads as a snapshot. A new listener first receives the full
 * list as an image.
 */
package diaspora.faction.variable.system;

import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The values of a faction's per-system variables, in the order they were first set. Listeners are
 * told of every change.
 */
public class FactionSystemVariableSet {
	private final Map<FactionSystemVariableKey, FactionSystemVariable> variables = new LinkedHashMap<FactionSystemVariableKey, FactionSystemVariable>();
	private final CopyOnWriteArrayList<FactionSystemVariableSetListener> listeners = new CopyOnWriteArrayList<FactionSystemVariableSetListener>();

	public synchronized ConstantTerm get(FactionSystemVariableKey key) {
		final FactionSystemVariable variable = variables.get(key);
		return variable == null ? null : variable.getTerm();
	}

	/**
	 * Sets a value; null removes it.
	 */
	public void put(FactionSystemVariableKey key, ConstantTerm term) {
		// A null value takes the removal path, so removal listeners fire, not update ones.
		if (term == null) {
			remove(key);
			return;
		}
		final FactionSystemVariable variable = new FactionSystemVariable(key, term);
		final boolean updated;
		synchronized (this) {
			// A previous entry under an equal key makes this an update rather than an addition;
			// replacing a value keeps its place in the order.
			updated = variables.put(key, variable) != null;
		}
		for (FactionSystemVariableSetListener listener : listeners) {
			if (updated) {
				listener.factionSystemVariableUpdated(this, variable);
			}
			else {
				listener.factionSystemVariableAdded(this, variable);
			}
		}
	}

	public void remove(FactionSystemVariableKey key) {
		final FactionSystemVariable variable;
		synchronized (this) {
			variable = variables.remove(key);
		}
		// Removing an absent key notifies no one.
		if (variable != null) {
			for (FactionSystemVariableSetListener listener : listeners) {
				listener.factionSystemVariableRemoved(this, variable);
			}
		}
	}

	public synchronized ArrayList<FactionSystemVariable> getVariables() {
		return new ArrayList<FactionSystemVariable>(variables.values());
	}

	public void addFactionSystemVariableSetListener(FactionSystemVariableSetListener listener) {
		listeners.add(listener);
		// The image is a fresh copy from getVariables.
		listener.factionSystemVariableImage(this, getVariables());
	}

	public void removeFactionSystemVariableSetListener(FactionSystemVariableSetListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Looks the systems and values up again after loading. The keys are re-entered, as their
	 * systems' UIDs are what they hash on.
	 */
	public synchronized void recover(RecoveryYellowPages yellowPages) {
		final ArrayList<FactionSystemVariable> recovered = new ArrayList<FactionSystemVariable>(variables.values());
		// Clearing and re-putting in the old order keeps the insertion order; listeners are not
		// notified.
		variables.clear();
		for (FactionSystemVariable variable : recovered) {
			variable.getKey().getSystem().recover(yellowPages);
			variable.getTerm().recover(yellowPages);
			variables.put(variable.getKey(), variable);
		}
	}
}
