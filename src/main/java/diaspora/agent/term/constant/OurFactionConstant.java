package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;

/**
 * A term for getting our faction
 */
public class OurFactionConstant extends AbstractConstant implements FactionTerm {
    /**
     * Null until init runs, and evaluate needs init to have run.
     */
    private Agent agent;
    
    /**
     * Creates a new {@code OurFactionConstant}
     */
    public OurFactionConstant() {
        
    }
    
    @Override
    public void init(Agent a) {
        agent = a;
    }

    /**
     * Always gives us the 'our' faction
     * @return the faction of the managed fleet
     */
    @Override
    public Faction evaluate() {
        // Read on every call, so it follows any change of the managed fleet or its faction.
        return (agent.getManaging() == null) ? null : agent.getManaging().getFaction();
    }
    
    /**
     * Obtains the string representation from the constants
     * @return the string representation
     */
    @Override
    public String toString(){
        return "ours";
    }

    @Override
    public Term copy() {
        OurFactionConstant c = new OurFactionConstant();
        // The copy shares this agent, so it can be evaluated without another init.
        c.agent = agent;
        return c;
    }
}
