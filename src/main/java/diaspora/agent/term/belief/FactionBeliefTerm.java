/*
 * Resolves its key against the agent's beliefs and returns the faction the stored constant
 * currently holds.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.faction.Faction;

public class FactionBeliefTerm extends BeliefTerm<FactionConstant> implements FactionTerm {
  public FactionBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Faction evaluate() {
    FactionConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // No stored constant gives null.
    return null;
  }
}
