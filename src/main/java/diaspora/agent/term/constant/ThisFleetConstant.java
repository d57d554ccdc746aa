package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * Placeholder for this fleet
 */
public class ThisFleetConstant implements FleetTerm, ConstantTerm {
    /**
     * Null until init runs, and evaluate needs init to have run first.
     */
    private Agent agent;
    
    /**
     * Creates a new {@code ThisFleetConstant}
     */
    public ThisFleetConstant(){
        
    }
    
    @Override
    public void init(Agent a) {
        agent = a;
    }

    @Override
    public void recover(RecoveryYellowPages yp) {
        // nothing
    }

    /**
     * Always returns this fleet
     * @return this fleet
     */
    @Override
    public Fleet evaluate() {
        // Resolved on each call, so it gives whichever fleet the agent manages at that moment.
        return agent.getManaging();
    }
    
    /**
     * Obtains the string representation from the constant
     * @return the string representation
     */
    @Override
    public String toString() {
        return "this";
    }

    @Override
    public boolean depends(String variable) {
        return false; // never
    }

    @Override
    public boolean dependsFactionVariable(String name) {
        return false; // never
    }

    @Override
    public Term copy() {
        ThisFleetConstant t = new ThisFleetConstant();
        t.agent = agent;
        return t;
    }
    
    @Override
    public final void prepareEditors(String prefix, Map<String, TermEditor> editors, StringBuilder html) {
        html.append("<a href=\"").append(prefix).append("\">").append("this").append("</a>");
        
    }
    

    /**
     * The given fleet is ignored. The result is a copy that shares this agent, so "this" still
     * means the agent's own fleet.
     */
    @Override
    public Term bindFleetClient(Fleet fleet) {
        // always returns a copy
        return copy();
    }
}
