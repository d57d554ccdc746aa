/*
 * Compares two system terms by the SolarModel each one evaluates to. Identity (==) decides the
 * match, so two distinct model objects count as different even if their contents agree, and a null
 * from either side yields Undetermined.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.TermType;
import diaspora.solar.SolarModel;

public class SystemEqualsPredicate extends AbstractPredicate {

	@Override
	public int getNumberOfTerms() {
		return 2;
	}

	@Override
	public TermType getTermType(int index) {
		// Both term slots take System terms, whatever the index.
		return TermType.System;
	}

	@Override
	public String toStringImpl() {
		return String.format("%s( %s, %s )", getName(), terms[0], terms[1]);
	}

	@Override
	protected String getName() {
		return "Equals";
	}

	@Override
	protected PredicateValue evaluateImpl() {
		SolarModel leftModel = ((SystemTerm)terms[0]).evaluate();
		SolarModel rightModel = ((SystemTerm)terms[1]).evaluate();
		if (leftModel == null || rightModel == null) {
			return PredicateValue.Undetermined;
		} else if (leftModel == rightModel) {
			return PredicateValue.True;
		} else {
			return PredicateValue.False;
		}
	}

}
