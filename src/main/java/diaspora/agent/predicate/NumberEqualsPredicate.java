/*
 * Tests two numbers for equality: Undetermined if either side is null, otherwise Double.equals
 * decides, so NaN equals NaN while 0.0 and -0.0 differ.
 */
package diaspora.agent.predicate;

public class NumberEqualsPredicate extends NumberComparisonPredicate {

	@Override
	public PredicateValue evaluateImpl() {
		Double[] r = evaluateTerms();
		if ((r[0] == null) || (r[1] == null)) {
			return PredicateValue.Undetermined;
		} else if (r[0].equals(r[1])) {
			return PredicateValue.True;
		} else {
			return PredicateValue.False;
		}
	}

	@Override
	public String getName() {
		return "Equal";
	}

}
