/*
 * A constant predicate with no terms that always evaluates True and prints as True().
 */
package diaspora.agent.predicate;

import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

public class True extends AbstractPredicate {

	public True() {
		// An empty array keeps terms.length at zero, which matches getNumberOfTerms.
		terms = new Term[0];
	}
	
	@Override
	public int getNumberOfTerms() {
		return 0;
	}

	@Override
	public TermType getTermType(int index) {
		return null;
	}

	@Override
	public String toStringImpl() {
		return String.format("%s()", getName());
	}

	@Override
	public String getName() {
		return "True";
	}

	@Override
	public PredicateValue evaluateImpl() {
		return PredicateValue.True;
	}

}
