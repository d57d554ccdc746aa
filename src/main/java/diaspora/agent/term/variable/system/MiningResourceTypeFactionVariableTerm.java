/*
 * Reads a mining ResourceType stored in the agent's faction variable for the system picked by the
 * inherited system term, or null otherwise.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.resource.ResourceType;

/**
 * Allows access to any MiningResourceType stored in a faction variable (any
 * system)
 *
 */
public class MiningResourceTypeFactionVariableTerm extends FactionSystemVariableTerm<MiningResourceTypeConstant> implements MiningResourceTypeTerm {

    public MiningResourceTypeFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public ResourceType evaluate() {
        // getTerm looks up the faction's system variables with a key built from the cached
        // definition and that system's constant, so init must run first.
        MiningResourceTypeConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
