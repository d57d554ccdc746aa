/*
 * A two-term predicate that is True when both faction terms give factions with equal UIDs, False
 * otherwise, and Undetermined if either is null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.TermType;
import diaspora.faction.Faction;

public class FactionEqualsPredicate
    extends AbstractPredicate
{
    public FactionEqualsPredicate()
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
        // Both slots take factions, so the index is not checked.
        return TermType.Faction;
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
    public String getName()
    {
        return "Equal";
    }

    @Override
    public PredicateValue evaluateImpl()
    {
        Faction[] fac = new Faction[this.terms.length];

        for( int i = 0; i < fac.length; i++ )
        {
            fac[i] = ((FactionTerm)this.terms[i]).evaluate();
        }

        if( fac[0] == null || fac[1] == null )
        {
            return PredicateValue.Undetermined;
        }

        // Compared through getUID().equals, so two distinct Faction objects with the same UID
        // count as equal, unlike the reference checks in the other equality predicates.
        if( fac[0].getUID().equals(fac[1].getUID()) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
