/*
 * Looks up the attitude constant held in the agent's belief set under its key and returns its
 * value.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.faction.Attitude;

public class AttitudeBeliefTerm extends BeliefTerm<AttitudeConstant> implements AttitudeTerm {
  public AttitudeBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Attitude evaluate() {
    AttitudeConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null when the belief set yields nothing for the key.
    return null;
  }
}
