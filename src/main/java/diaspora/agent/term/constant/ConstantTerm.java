package diaspora.agent.term.constant;

import diaspora.agent.term.Term;

/**
 * Marks terms holding a fixed value, as beliefs and faction variables do.
 */
public interface ConstantTerm extends Term {
}
