package diaspora.agent.term.variable.system;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;

/**
 * Allows access to any system stored in a faction variable (any system)
 *
 */
public class SystemFactionVariableTerm extends FactionSystemVariableTerm<SystemConstant> implements SystemTerm {

    public SystemFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * The system read from can itself be another SystemFactionVariableTerm, so lookups may chain.
     */
    @Override
    public SolarModel evaluate() {
        SystemConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
