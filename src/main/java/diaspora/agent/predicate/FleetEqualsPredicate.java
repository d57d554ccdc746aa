/*
 * A two-term predicate that is True when both fleet terms evaluate to the very same Fleet object,
 * False otherwise, and Undetermined if either is null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

public class FleetEqualsPredicate
    extends AbstractPredicate
{
    public FleetEqualsPredicate()
    {
        // Empty...
    }

    /**
     * Convenience constructor that sets both terms; init is still needed before evaluation.
     */
    public FleetEqualsPredicate( FleetTerm t1, FleetTerm t2 )
    {
        this.setTerms(new Term[] { t1, t2 });
    }

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    }

    @Override
    public TermType getTermType( int index )
    {
        return TermType.Fleet;
    }

    @Override
    public String toStringImpl()
    {
        return String.format(
            "%s( %s, %s )",
            this.getName(),
            this.terms[0],
            this.terms[1]
        );
    }

    @Override
    protected String getName()
    {
        // Shows as "Equals", while the other equality predicates show "Equal".
        return "Equals";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        Fleet f1 = ((FleetTerm)this.terms[0]).evaluate();
        Fleet f2 = ((FleetTerm)this.terms[1]).evaluate();

        if( f1 == null || f2 == null )
        {
            return PredicateValue.Undetermined;
        }

        // Identity check: two different Fleet objects are unequal even if they describe the same
        // fleet.
        if( f1 == f2 )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
