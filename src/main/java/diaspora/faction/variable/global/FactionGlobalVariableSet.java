/*
 * Holds one value per faction-wide variable in a hash map under the object's lock; callers read
 * single values or a copy of the whole map.
 */
package diaspora.faction.variable.global;

import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a faction's faction-wide variables.
 */
public class FactionGlobalVariableSet {
	private final Map<FactionGlobalVariableKey, ConstantTerm> values = new HashMap<FactionGlobalVariableKey, ConstantTerm>();

	public synchronized ConstantTerm get(FactionGlobalVariableKey key) {
		return values.get(key);
	}

	/**
	 * Sets a value; null removes it.
	 */
	public synchronized void put(FactionGlobalVariableKey key, ConstantTerm term) {
		// Null is never stored, so get returning null always means there is no value.
		if (term == null) {
			values.remove(key);
		}
		else {
			values.put(key, term);
		}
	}

	public synchronized Map<FactionGlobalVariableKey, ConstantTerm> getValues() {
		return new HashMap<FactionGlobalVariableKey, ConstantTerm>(values);
	}

	public synchronized void recover(RecoveryYellowPages yellowPages) {
		// Only the terms are recovered; the keys hash by definition key, which this method leaves
		// untouched.
		for (ConstantTerm term : values.values()) {
			term.recover(yellowPages);
		}
	}
}
