package diaspora.agent.term.variable.system;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.faction.Attitude;

/**
 * Allows access to any attitude stored in a faction variable (any system)
 *
 */
public class AttitudeFactionVariableTerm extends FactionSystemVariableTerm<AttitudeConstant> implements AttitudeTerm {

    public AttitudeFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Null when the variable is undefined for the faction, the system evaluates to null, or no
     * value is stored.
     */
    @Override
    public Attitude evaluate() {
        AttitudeConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
