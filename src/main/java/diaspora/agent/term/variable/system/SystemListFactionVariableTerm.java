package diaspora.agent.term.variable.system;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.constant.SystemListConstant;

/**
 * Allows access to any SystemList stored in a faction variable (any system)
 *
 */
public class SystemListFactionVariableTerm extends FactionSystemVariableTerm<SystemListConstant> implements SystemListTerm {

    public SystemListFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Null when undefined, when the system evaluates to null, or when no list is stored there.
     */
    @Override
    public SystemList evaluate() {
        SystemListConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
