/*
 * Returns the Double held by the number constant under its key, looked up afresh at each evaluate.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.constant.NumberConstant;

public class NumberBeliefTerm extends BeliefTerm<NumberConstant> implements NumberTerm {
  public NumberBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Double evaluate() {
    NumberConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null rather than zero when the lookup yields no constant.
    return null;
  }
}
