/*
 * Returns the solar model held by the system constant believed under its key.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;

public class SystemBeliefTerm extends BeliefTerm<SystemConstant> implements SystemTerm {
  public SystemBeliefTerm(String key) {
    super(key);
  }

  @Override
  public SolarModel evaluate() {
    SystemConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null when the belief set has no constant for the key.
    return null;
  }
}
