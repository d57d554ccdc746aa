/*
 * A three-term predicate asking whether the first fleet has exports to the second, limited to a
 * set of freight types. The answer is decided by the fleet's hasExportsTo; a null from any term
 * gives Undetermined.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.TermType;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.Fleet;

public class HasExportsOfTypesPredicate
    extends AbstractPredicate
{
    public HasExportsOfTypesPredicate()
    {
        // Empty...
    }

    @Override
    public int getNumberOfTerms()
    {
        return 3;
    }

    @Override
    public TermType getTermType( int index )
    {
        // Slots 0 and 1 are fleets and slot 2 is the freight type set; any other index throws
        // IllegalArgumentException.
        switch( index )
        {
            case 0:
            case 1:
            {
                return TermType.Fleet;
            }
            case 2:
            {
                return TermType.FreightTypeSet;
            }
            default:
            {
                throw new IllegalArgumentException("index out of range");
            }
        }
    }

    @Override
    public String toStringImpl()
    {
        return String.format(
            "%s( %s, %s, %s )",
            this.getName(),
            this.terms[0],
            this.terms[1],
            this.terms[2]
        );
    }

    @Override
    protected String getName()
    {
        return "HasExports";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        // Slot 0 is the source fleet, whose hasExportsTo is called with slot 1 and the types.
        Fleet f1 = ((FleetTerm)this.terms[0]).evaluate();
        Fleet f2 = ((FleetTerm)this.terms[1]).evaluate();
        FreightTypeSet types = ((FreightTypeSetTerm)this.terms[2]).evaluate();

        // All three values must be present; any single null leaves the result undetermined rather
        // than False.
        if( f1 == null || f2 == null || types == null )
        {
            return PredicateValue.Undetermined;
        }

        if( f1.hasExportsTo(f2,types) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
