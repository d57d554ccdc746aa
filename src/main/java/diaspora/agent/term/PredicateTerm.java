/*
 * Term whose evaluation yields a PredicateValue, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.agent.predicate.PredicateValue;

public interface PredicateTerm extends Term {

	public PredicateValue evaluate();
}
