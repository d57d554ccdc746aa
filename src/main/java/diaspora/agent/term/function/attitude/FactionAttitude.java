package diaspora.agent.term.function.attitude;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;

/**
 * Function giving a faction's attitude towards another faction
 */
public class FactionAttitude extends AbstractFunction implements AttitudeTerm {
    /**
     * Creates a new {@code FactionAttitude}
     */
    public FactionAttitude() {
        
    }
    
    /**
     * Gets a faction's attitude towards another faction
     * @return the faction's attitude towards another faction
     */
    @Override
    public Attitude evaluate() {
        // Both terms must be FactionTerms, or the cast throws. The result is the first faction's
        // attitude towards the second, so the order of the terms matters.
        Faction a = ((FactionTerm)terms[0]).evaluate();
        Faction b = ((FactionTerm)terms[1]).evaluate();
        // If either faction evaluates to null, the attitude is null.
        if(a != null && b != null)
            return a.getAttitudeTowards(b);
        else 
            return null;
    }

    /**
     * Obtains the string representation from the terms
     * @return the string representation
     */
    @Override
    public String toString() {
        return String.format("FactionAttitude( %s, %s )", terms[0], terms[1]);
    }

    @Override
    public String getName() {
        return "FactionAttitude";
    }

    @Override
    public int getNumberOfTerms() {
        return 2;
    }

    @Override
    public TermType getTermType(int index) {
        // Only indexes 0 and 1 have a type; any other index gives null.
        switch(index) {
            case 0:
            case 1:
                return TermType.Faction;
        }
        return null;
    }
}
