/*
 * True when the first number is at most the second by Double.compareTo, so 2.0 against 2.0 gives
 * True, and either null gives Undetermined.
 */
package diaspora.agent.predicate;

public class NumberLessThanEqualsPredicate extends NumberComparisonPredicate {

	@Override
	public PredicateValue evaluateImpl() {
		Double[] r = evaluateTerms();
		if ((r[0] == null) || (r[1] == null)) {
			return PredicateValue.Undetermined;
		} else if (r[0].compareTo(r[1]) <= 0) {
			return PredicateValue.True;
		} else {
			return PredicateValue.False;
		}
	}

	@Override
	public String getName() {
		return "LessThanOrEqual";
	}

}
