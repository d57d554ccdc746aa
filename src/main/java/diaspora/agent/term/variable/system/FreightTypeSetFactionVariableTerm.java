/*
 * Reads a FreightTypeSet stored in the agent's faction variable for the system chosen by the
 * inherited system term, or null when absent.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.freight.FreightTypeSet;

/**
 * Allows access to any FreightTypeSetTerm stored in a faction variable (any
 * system)
 *
 */
public class FreightTypeSetFactionVariableTerm extends FactionSystemVariableTerm<FreightTypeSetConstant> implements FreightTypeSetTerm {

    /**
     * copy and bindFleetClient call this constructor by reflection, so it must stay public and
     * take only the key.
     */
    public FreightTypeSetFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public FreightTypeSet evaluate() {
        FreightTypeSetConstant term = this.getTerm();
        // Null means the key has no definition, the system evaluated to null, or nothing is stored
        // there.
        return term != null ? term.evaluate() : null;
    }
}
