/*
 * Evaluates to the resource type of the mining resource type constant the agent believes under its
 * key.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.resource.ResourceType;

public class MiningResourceTypeBeliefTerm extends BeliefTerm<MiningResourceTypeConstant> implements MiningResourceTypeTerm {
  public MiningResourceTypeBeliefTerm(String key) {
    super(key);
  }

  @Override
  public ResourceType evaluate() {
    MiningResourceTypeConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null when the belief set yields no constant for the key.
    return null;
  }
}
