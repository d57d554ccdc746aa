/*
 * isTrue() reports only True; False and Undetermined both give false.
 */
package diaspora.agent.predicate;

/**
 * Three-valued result of a predicate.
 */
public enum PredicateValue {
	True,
	False,
	Undetermined;

	public boolean isTrue() {
		return this == True;
	}
}
