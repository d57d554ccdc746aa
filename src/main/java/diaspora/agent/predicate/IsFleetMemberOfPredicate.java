/*
 * A two-term predicate that is True when the fleet from slot 0 is contained in the fleet list from
 * slot 1, and False when it is not. A null from either term gives Undetermined.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

public class IsFleetMemberOfPredicate
    extends AbstractPredicate
{
    public IsFleetMemberOfPredicate()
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
        // Slot 0 is a single fleet and slot 1 a fleet list; any other index throws
        // IllegalArgumentException.
        switch( index )
        {
            case 0:
            {
                return TermType.Fleet;
            }
            case 1:
            {
                return TermType.FleetList;
            }
            default:
            {
                throw new IllegalArgumentException("No such term "+index);
            }
        }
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
        return "IsFleetMemberOf";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        Fleet f = ((FleetTerm)this.terms[0]).evaluate();
        FleetList fl = ((FleetListTerm)this.terms[1]).evaluate();

        // An empty list is not null, so it gives False, not Undetermined.
        if( f == null || fl == null )
        {
            return PredicateValue.Undetermined;
        }

        // Membership is decided by FleetList.contains.
        if( fl.contains(f) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
