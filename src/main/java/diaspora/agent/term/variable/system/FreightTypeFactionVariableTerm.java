package diaspora.agent.term.variable.system;

import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.freight.FreightType;

/**
 * Allows access to any Freight type stored in a faction variable (any system)
 *
 */
public class FreightTypeFactionVariableTerm extends FactionSystemVariableTerm<FreightTypeConstant> implements FreightTypeTerm {

    public FreightTypeFactionVariableTerm(String key) {
        super(key);
    }

    @Override
    public FreightType evaluate() {
        // The cast in getTerm is unchecked, so a stored value of another constant type throws
        // ClassCastException on this assignment.
        FreightTypeConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
