/*
 * Looks up the freight type constant stored under its key in the agent's belief set and yields its
 * freight type, or null when none is stored.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.freight.FreightType;

public class FreightTypeBeliefTerm extends BeliefTerm<FreightTypeConstant> implements FreightTypeTerm {
  public FreightTypeBeliefTerm(String key) {
    super(key);
  }

  @Override
  public FreightType evaluate() {
    FreightTypeConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
