/*
 * Keeps faction variable definitions in a TreeMap keyed by their key, so they stay sorted. Every
 * method holds the object's lock, and readers get copies, not the live map.
 */
package diaspora.faction.variable.definition;

import diaspora.agent.term.TermType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The variables a faction defines, by key. A later definition with the same key replaces the
 * earlier one.
 */
public class FactionVariableDefinitionSet {
	private final Map<String, FactionVariableDefinition> definitions = new TreeMap<String, FactionVariableDefinition>();

	public FactionVariableDefinitionSet() {
	}

	/**
	 * Goes through add, so a key repeated in the collection keeps its last definition.
	 */
	public FactionVariableDefinitionSet(Collection<FactionVariableDefinition> definitions) {
		for (FactionVariableDefinition definition : definitions) {
			add(definition);
		}
	}

	public synchronized FactionVariableDefinition get(String key) {
		return definitions.get(key);
	}

	public synchronized void add(FactionVariableDefinition definition) {
		definitions.put(definition.getKey(), definition);
	}

	public synchronized FactionVariableDefinition remove(String key) {
		// Returns the removed definition, or null when the key was absent.
		return definitions.remove(key);
	}

	/**
	 * The keys of the variables of one type, sorted.
	 */
	public synchronized Set<String> getKeys(TermType type) {
		final Set<String> keys = new TreeSet<String>();
		for (FactionVariableDefinition definition : definitions.values()) {
			// Types are compared with ==, not equals.
			if (definition.getType() == type) {
				keys.add(definition.getKey());
			}
		}
		return keys;
	}

	public synchronized Collection<FactionVariableDefinition> getDefinitions() {
		// A snapshot in key order; changing it does not touch the set.
		return new ArrayList<FactionVariableDefinition>(definitions.values());
	}
}
