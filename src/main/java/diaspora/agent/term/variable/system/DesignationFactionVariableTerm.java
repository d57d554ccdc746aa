/*
 * Reads a Designation stored in the agent's faction variable for the system named by the inherited
 * system term, yielding null when that lookup fails.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.solar.object.fleet.member.Designation;

/**
 * Allows access to any Designation stored in a faction variable (any system)
 *
 */
public class DesignationFactionVariableTerm extends FactionSystemVariableTerm<DesignationConstant> implements DesignationTerm {

    public DesignationFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public Designation evaluate() {
        DesignationConstant term = this.getTerm();
        // getTerm gives null before init, for an undefined key, a null system, or a system with no
        // stored value.
        return term != null ? term.evaluate() : null;
    }
}
