package diaspora.agent.term.variable.system;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.solar.ResourceBeltType;

/**
 * Allows access to any belt type stored in a faction variable (any system)
 *
 */
public class AsteroidBeltTypeFactionVariableTerm extends FactionSystemVariableTerm<AsteroidBeltTypeConstant> implements AsteroidBeltTypeTerm {

    /**
     * Copying looks this constructor up by reflection, so it must stay public with a single String
     * parameter.
     */
    public AsteroidBeltTypeFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public ResourceBeltType evaluate() {
        AsteroidBeltTypeConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
