/*
 * Base for two-argument numeric comparisons: it takes exactly two Number terms, prints them as
 * Name( a, b ) and evaluates each term to a Double before comparing.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;

public abstract class NumberComparisonPredicate extends AbstractPredicate {

	@Override
	public int getNumberOfTerms() {
		return 2;
	}

	@Override
	public TermType getTermType(int index) {
		return TermType.Number;
	}

	@Override
	public String toStringImpl() {
		return String.format("%s( %s, %s )", getName(), terms[0], terms[1]);
	}
	
	protected Double[] evaluateTerms() {
		Double[] r = new Double[terms.length];
		for(int i = 0; i < r.length; ++i) {
			// The cast relies on every term being Number-typed, and a null result is passed to
			// subclasses unchanged.
			r[i] = ((NumberTerm)terms[i]).evaluate();
		}
		return r;
	}

}
