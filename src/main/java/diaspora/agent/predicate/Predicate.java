/*
 * Combines the predicate-term and parameterised-term roles with setters for the argument array and
 * the negation flag.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.PredicateTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermParameterized;

/**
 * A possibly negated predicate over argument terms.
 */
public interface Predicate extends PredicateTerm, TermParameterized {

	public void setTerms(Term[] terms);

	public boolean isNegation();

	public void setNegation(boolean negation);
}
