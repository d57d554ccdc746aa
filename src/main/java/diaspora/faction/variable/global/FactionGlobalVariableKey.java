/*
 * Wraps a variable definition for use as a map key for faction-wide values. Equality and hashing
 * pass through to the definition, and so to its key.
 */
package diaspora.faction.variable.global;

import diaspora.faction.variable.definition.FactionVariableDefinition;

/**
 * Looks up a faction-wide variable; keys are equal when their definitions are.
 */
public class FactionGlobalVariableKey {
	private final FactionVariableDefinition definition;

	public FactionGlobalVariableKey(FactionVariableDefinition definition) {
		this.definition = definition;
	}

	public FactionVariableDefinition getDefinition() {
		return definition;
	}

	@Override
	public boolean equals(Object other) {
		// So keys whose definitions share a key but differ in type are equal.
		return other instanceof FactionGlobalVariableKey && definition.equals(((FactionGlobalVariableKey) other).definition);
	}

	@Override
	public int hashCode() {
		return definition.hashCode();
	}

	@Override
	public String toString() {
		return definition.getKey();
	}
}
