/*
 * True only when the first number strictly exceeds the second by Double.compareTo, so 3.0 against
 * 3.0 gives False, and either null gives Undetermined.
 */
package diaspora.agent.predicate;

public class NumberGreaterThanPredicate extends NumberComparisonPredicate {

	@Override
	public PredicateValue evaluateImpl() {
		Double[] r = evaluateTerms();
		if ((r[0] == null) || (r[1] == null)) {
			return PredicateValue.Undetermined;
		} else if (r[0].compareTo(r[1]) > 0) {
			return PredicateValue.True;
		} else {
			return PredicateValue.False;
		}
	}

	@Override
	public String getName() {
		return "GreaterThan";
	}

}
