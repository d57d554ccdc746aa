/*
 * Returns the fleet list held by the constant under its key; it is the constant's own list object,
 * not a copy.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.constant.FleetListConstant;

public class FleetListBeliefTerm extends BeliefTerm<FleetListConstant> implements FleetListTerm {
  public FleetListBeliefTerm(String key) {
    super(key);
  }

  @Override
  public FleetList evaluate() {
    FleetListConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
