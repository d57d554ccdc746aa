package diaspora.agent.term.variable.system;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.constant.NumberConstant;

/**
 * Allows access to any number stored in a faction variable (any system)
 *
 */
public class NumberFactionVariableTerm extends FactionSystemVariableTerm<NumberConstant> implements NumberTerm {

    public NumberFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Null, not zero, when no number is stored for the system.
     */
    @Override
    public Double evaluate() {
        NumberConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
