package diaspora.agent.term.variable.system;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.constant.OrbitableConstant;

/**
 * Allows access to any Orbitable stored in a faction variable (any system)
 *
 */
public class OrbitableFactionVariableTerm extends FactionSystemVariableTerm<OrbitableConstant> implements OrbitableTerm {

    /**
     * Copies are made reflectively through this constructor, so its public one-String signature
     * must not change.
     */
    public OrbitableFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public OrbitableValue evaluate() {
        OrbitableConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
