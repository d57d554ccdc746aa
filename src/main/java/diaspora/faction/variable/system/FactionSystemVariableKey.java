/*
 * Identifies one faction variable in one system, for use as a map key in FactionSystemVariableSet.
 * Equality needs both the definition and the system to match.
 */
package diaspora.faction.variable.system;

import diaspora.agent.term.constant.SystemConstant;
import diaspora.faction.variable.definition.FactionVariableDefinition;

/**
 * Looks up a faction variable held per system; keys are equal when their definitions and systems
 * are.
 */
public class FactionSystemVariableKey {
	private final FactionVariableDefinition definition;
	private final SystemConstant system;

	public FactionSystemVariableKey(FactionVariableDefinition definition, SystemConstant system) {
		this.definition = definition;
		this.system = system;
	}

	public FactionVariableDefinition getDefinition() {
		return definition;
	}

	public SystemConstant getSystem() {
		return system;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FactionSystemVariableKey)) {
			return false;
		}
		final FactionSystemVariableKey key = (FactionSystemVariableKey) other;
		return definition.equals(key.definition) && system.equals(key.system);
	}

	@Override
	public int hashCode() {
		final String systemUID = system.getSystemUID();
		// Mixes the definition's hash with the system's UID, using 0 when the UID is null. A
		// change of UID changes the hash, which is why the set re-enters its keys after recovery.
		return definition.hashCode() * 31 + (systemUID == null ? 0 : systemUID.hashCode());
	}

	@Override
	public String toString() {
		return definition.getKey() + "@" + system;
	}
}
