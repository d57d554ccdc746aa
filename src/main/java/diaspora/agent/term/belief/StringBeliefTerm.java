/*
 * Returns the string held by the string constant stored under its key, or null when the lookup
 * finds no constant.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.StringTerm;
import diaspora.agent.term.constant.StringConstant;

public class StringBeliefTerm extends BeliefTerm<StringConstant> implements StringTerm {
  public StringBeliefTerm(String key) {
    super(key);
  }

  @Override
  public String evaluate() {
    StringConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
