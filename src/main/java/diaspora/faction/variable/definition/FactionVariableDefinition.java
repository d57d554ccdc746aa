/*
 * Names a faction variable and the term type it holds. Identity depends on the key alone, and a
 * null key is refused at construction so equals and hashCode can use it directly.
 */
package diaspora.faction.variable.definition;

import diaspora.agent.term.TermType;

/**
 * A named faction variable and the type of term it holds. Definitions are equal by key.
 */
public class FactionVariableDefinition {
	private final String key;
	private final TermType type;

	public FactionVariableDefinition(String key, TermType type) {
		if (key == null) {
			throw new NullPointerException("key must not be null");
		}
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public TermType getType() {
		return type;
	}

	@Override
	public boolean equals(Object other) {
		// Two definitions with the same key but different types are equal.
		return other instanceof FactionVariableDefinition && key.equals(((FactionVariableDefinition) other).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key + " : " + type;
	}
}
