/*
 * A two-term predicate, shown as HasTributeFor, that is True when the first fleet has tribute for
 * the second according to hasTributeFor. It is False otherwise and Undetermined if either term is
 * null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

public class HasTributePredicate
    extends AbstractPredicate
{
    public HasTributePredicate()
    {
        // Empty...
    }

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    }

    @Override
    public TermType getTermType( int index )
    {
        // Both slots are fleets, so the index is not checked.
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
        return "HasTributeFor";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        Fleet[] f = new Fleet[this.terms.length];

        for( int i = 0; i < f.length; i++ )
        {
            f[i] = ((FleetTerm)this.terms[i]).evaluate();
        }

        if( f[0] == null || f[1] == null )
        {
            return PredicateValue.Undetermined;
        }

        // Direction matters: slot 0 is asked about slot 1.
        if( f[0].hasTributeFor(f[1]) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
