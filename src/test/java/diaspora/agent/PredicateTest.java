/*
 * Checks the three-valued logic used by agent preconditions. Each test builds "left > right"
 * predicates over a fixed agent whose belief "range" starts with no value. The first test checks
 * True, False, Undetermined and negation on single predicates. The second checks that a
 * Conjunction needs every predicate True and a Condition needs any one Conjunction to hold.
 */
package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.agent.condition.Condition;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.PredicateValue;
import diaspora.agent.predicate.True;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.NumberBeliefTerm;
import diaspora.agent.term.constant.NumberConstant;

import org.junit.jupiter.api.Test;

/**
 * Predicates over terms as preconditions evaluate them: three-valued, an unknown term leaving the
 * predicate Undetermined; conjunctions AND them and conditions OR the conjunctions.
 */
class PredicateTest {
	private final Agent agent = new Agent(new AgentDescriptor("agent1", "Agent"));
	private final NumberBeliefTerm range = new NumberBeliefTerm("range");

	PredicateTest() {
		// Declared as a Number belief with a null value, so any predicate over "range" is
		// Undetermined until a value is put.
		agent.getBeliefSet().add("range", TermType.Number, null);
	}

	/**
	 * Builds "left > right", optionally negated, and binds it to the agent with init before
	 * returning it, so belief terms can be looked up.
	 */
	private Predicate greaterThan(NumberTerm left, double right, boolean negated) {
		Predicate predicate = new NumberGreaterThanPredicate();
		predicate.setTerms(new Term[] {left, new NumberConstant(right)});
		predicate.setNegation(negated);
		predicate.init(agent);
		return predicate;
	}

	@Test
	void aPredicateIsTrueFalseOrUndeterminedAndNegationLeavesUndeterminedAlone() {
		assertEquals(PredicateValue.True, greaterThan(new NumberConstant(2.0), 1, false).evaluate());
		assertEquals(PredicateValue.False, greaterThan(new NumberConstant(2.0), 1, true).evaluate());
		// The comparison is strict: 1.0 > 1 is False.
		assertEquals(PredicateValue.False, greaterThan(new NumberConstant(1.0), 1, false).evaluate());
		assertEquals(PredicateValue.Undetermined, greaterThan(range, 1, false).evaluate(), "the belief has no value yet");
		// Negation turns True into False and the reverse, but Undetermined stays Undetermined.
		assertEquals(PredicateValue.Undetermined, greaterThan(range, 1, true).evaluate());

		agent.getBeliefSet().put("range", new NumberConstant(0.5));
		// Worked case: 0.5 > 1 is False, so the negated predicate is True.
		assertEquals(PredicateValue.True, greaterThan(range, 1, true).evaluate(), "the belief is read when evaluated");
	}

	@Test
	void aConjunctionNeedsEveryPredicateTrueAndAConditionAnyConjunction() {
		Conjunction unknown = new Conjunction();
		unknown.add(greaterThan(new NumberConstant(2.0), 1, false));
		// The belief still has no value here, so this predicate is Undetermined and sinks the
		// whole conjunction.
		unknown.add(greaterThan(range, 1, true));
		assertFalse(unknown.evaluate(), "Undetermined does not pass");

		Condition condition = new Condition();
		assertFalse(condition.evaluate(), "an empty condition never holds");
		condition.add(unknown);
		assertFalse(condition.evaluate());
		Conjunction always = new Conjunction();
		always.add(new True());
		// A conjunction holding only True always passes, so the condition now holds even though
		// the first conjunction still fails.
		condition.add(always);
		assertTrue(condition.evaluate());
	}
}
