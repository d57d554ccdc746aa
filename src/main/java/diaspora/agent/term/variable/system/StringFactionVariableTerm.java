package diaspora.agent.term.variable.system;

import diaspora.agent.term.StringTerm;
import diaspora.agent.term.constant.StringConstant;

/**
 * Allows access to any string stored in a faction variable (any system)
 *
 */
public class StringFactionVariableTerm extends FactionSystemVariableTerm<StringConstant> implements StringTerm {

    public StringFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Null rather than an empty string when the variable holds nothing for the system.
     */
    @Override
    public String evaluate() {
        StringConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
