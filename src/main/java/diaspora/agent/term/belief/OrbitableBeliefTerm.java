/*
 * Reads the orbitable constant under its key from the agent's belief set and returns its orbitable
 * value.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.constant.OrbitableConstant;

public class OrbitableBeliefTerm extends BeliefTerm<OrbitableConstant> implements OrbitableTerm {
  public OrbitableBeliefTerm(String key) {
    super(key);
  }

  @Override
  public OrbitableValue evaluate() {
    OrbitableConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Nothing stored yields null.
    return null;
  }
}
