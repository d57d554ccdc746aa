/*
 * Yields the freight type set of the constant stored under its key. The set returned is the same
 * object the constant holds, not a copy.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.freight.FreightTypeSet;

public class FreightTypeSetBeliefTerm extends BeliefTerm<FreightTypeSetConstant> implements FreightTypeSetTerm {
  public FreightTypeSetBeliefTerm(String key) {
    super(key);
  }

  @Override
  public FreightTypeSet evaluate() {
    FreightTypeSetConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
