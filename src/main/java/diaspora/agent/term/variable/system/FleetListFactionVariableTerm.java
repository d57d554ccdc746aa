package diaspora.agent.term.variable.system;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.constant.FleetListConstant;

/**
 * Allows access to any FleetList stored in a faction variable (any system)
 *
 */
public class FleetListFactionVariableTerm extends FactionSystemVariableTerm<FleetListConstant> implements FleetListTerm {

    /**
     * Must remain public with exactly one String argument, since copies are created reflectively
     * from the key.
     */
    public FleetListFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public FleetList evaluate() {
        FleetListConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
