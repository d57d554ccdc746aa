/*
 * Pairs a per-system variable key with its value as one immutable entry, the unit that
 * FactionSystemVariableSet stores and sends to its listeners.
 */
package diaspora.faction.variable.system;

import diaspora.agent.term.constant.ConstantTerm;

/**
 * One value of a per-system faction variable.
 */
public class FactionSystemVariable {
	private final FactionSystemVariableKey key;
	private final ConstantTerm term;

	public FactionSystemVariable(FactionSystemVariableKey key, ConstantTerm term) {
		this.key = key;
		this.term = term;
	}

	public FactionSystemVariableKey getKey() {
		return key;
	}

	public ConstantTerm getTerm() {
		return term;
	}

	@Override
	public String toString() {
		return key + " = " + term;
	}
}
