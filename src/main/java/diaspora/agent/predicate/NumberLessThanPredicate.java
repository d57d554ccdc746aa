/*
 * True only when the first number is strictly below the second by Double.compareTo, so ties give
 * False, and Undetermined whenever either term evaluates to null.
 */
package diaspora.agent.predicate;

public class NumberLessThanPredicate extends NumberComparisonPredicate {

	@Override
	public PredicateValue evaluateImpl() {
		Double[] r = evaluateTerms();
		if ((r[0] == null) || (r[1] == null)) {
			return PredicateValue.Undetermined;
		} else if (r[0].compareTo(r[1]) < 0) {
			return PredicateValue.True;
		} else {
			return PredicateValue.False;
		}
	}

	@Override
	public String getName() {
		return "LessThan";
	}

}
