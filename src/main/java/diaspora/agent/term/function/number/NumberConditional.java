/*
 * Chooses between two number terms according to a predicate, acting as an if-then-else that yields
 * a number. terms[0] is the predicate, terms[1] is the value for True, and terms[2] is the value
 * for False.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.predicate.PredicateValue;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.PredicateTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;

public class NumberConditional
    extends AbstractFunction
    implements NumberTerm
{

    @Override
    public Double evaluate()
    {
        // The first parameter is the test
        PredicateTerm predicateTerm = (PredicateTerm) terms[0];
        NumberTerm trueTerm = (NumberTerm) terms[1];
        NumberTerm falseTerm = (NumberTerm) terms[2];
        PredicateValue predicateValue = predicateTerm.evaluate();
        // Both branches are evaluated before the predicate is examined, so any work the unused
        // branch does still happens.
        Double trueValue = trueTerm.evaluate();
        Double falseValue = falseTerm.evaluate();


        if (predicateValue == null)
        {
            return null;
        } // if

        // Handle the conditional
        switch (predicateValue)
        {
            case True:
                // The chosen branch's value is returned as is, including null.
                return trueValue;

            case False:
                return falseValue;

            // Any predicate value other than True or False yields null.
            default:
                return null;
        } // switch
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("?( %s, %s, %s )",
                             terms[0], terms[1], terms[2]);
    } // toString

    @Override
    public String getName()
    {
        return "?";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 3;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        // Index 0 is Predicate, and every other index is Number, even past the third.
        switch (termNumber)
        {
            case 0:
                return TermType.Predicate;
            default:
                return TermType.Number;
        } // switch
    } // getTermType

} // NumberConditional
