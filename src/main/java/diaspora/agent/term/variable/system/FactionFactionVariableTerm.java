package diaspora.agent.term.variable.system;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.faction.Faction;

/**
 * Allows access to any faction stored in a faction variable (any system)
 *
 */
public class FactionFactionVariableTerm extends FactionSystemVariableTerm<FactionConstant> implements FactionTerm {

    public FactionFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Gives null, not an exception, when nothing is stored for this key in the chosen system.
     */
    @Override
    public Faction evaluate() {
        FactionConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
