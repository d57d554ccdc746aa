/*
 * Returns the fleet of the fleet constant stored under its key, so a destroyed fleet comes back
 * null because that constant drops it.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;

public class FleetBeliefTerm extends BeliefTerm<FleetConstant> implements FleetTerm {
  public FleetBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Fleet evaluate() {
    FleetConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
