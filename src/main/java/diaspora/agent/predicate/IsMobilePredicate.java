/*
 * A one-term predicate that is True when the fleet reports isMobile, False when it does not, and
 * Undetermined when the term gives no fleet.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

public class IsMobilePredicate
    extends AbstractPredicate
{
    public IsMobilePredicate()
    {
        // Empty...
    }

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    }

    @Override
    public TermType getTermType( int index )
    {
        // The single slot is a fleet; the index is not checked.
        return TermType.Fleet;
    }

    @Override
    public String toStringImpl()
    {
        // Formats only slot 0, matching the single term this predicate declares.
        return String.format(
            "%s( %s )",
            this.getName(),
            this.terms[0]
        );
    }

    @Override
    protected String getName()
    {
        return "IsMobile";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        Fleet fleet = ((FleetTerm)this.terms[0]).evaluate();

        if( fleet == null )
        {
            return PredicateValue.Undetermined;
        }

        if( fleet.isMobile() )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
