/*
 * Computes how much tribute time has elapsed for the faction given as the single argument, as seen
 * by the evaluating agent's own faction, and returns it as a whole-number percentage held in a
 * double.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.faction.Faction;

public class TributeTimeElapsedPct extends AbstractFunction implements NumberTerm
{
    @Override
    public Double evaluate()
    {
        Faction faction = ((FactionTerm) terms[0]).evaluate();

        if(faction == null)
        {
            return null;
        }

        // The agent's own faction is asked about the argument faction, so the result belongs to
        // that pair of factions.
        Double tributeTimeElapsedPercent = agent.getFaction().getTributeTimeElapsedPercent( faction );

        // Drops the fraction toward zero, so 37.8 becomes 37.0; a null from the faction passes
        // through as null.
        return tributeTimeElapsedPercent == null ? null : (double) tributeTimeElapsedPercent.intValue();
    }

    @Override
    public String toString()
    {
        return String.format( "TributeTimeElapsed%%( %s )", terms[0] );
    }

    @Override
    public String getName()
    {
        return "TributeTimeElapsed%";
    }

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    }

    @Override
    public TermType getTermType( int i )
    {
        return TermType.Faction;
    }
}
