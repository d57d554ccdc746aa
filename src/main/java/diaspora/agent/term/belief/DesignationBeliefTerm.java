/*
 * Evaluates to the designation held by the constant stored under its key in the agent's belief
 * set.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.solar.object.fleet.member.Designation;

public class DesignationBeliefTerm extends BeliefTerm<DesignationConstant> implements DesignationTerm {
  public DesignationBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Designation evaluate() {
    DesignationConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null if that lookup yields no constant.
    return null;
  }
}
