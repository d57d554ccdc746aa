/*
 * Yields the system list from the system list constant stored under its key in the agent's belief
 * set, or null when the lookup returns none.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.constant.SystemListConstant;

public class SystemListBeliefTerm extends BeliefTerm<SystemListConstant> implements SystemListTerm {
  public SystemListBeliefTerm(String key) {
    super(key);
  }

  @Override
  public SystemList evaluate() {
    SystemListConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
