/*
 * Evaluates to the solar model of the fleet its agent is currently managing, read again on every
 * evaluate.
 */
package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class LocalSystemConstant extends AbstractConstant implements SystemTerm {
  private Agent agent;

  @Override
  public void init(Agent agent) {
    this.agent = agent;
  }

  @Override
  public SolarModel evaluate() {
    // init must run first; with no managed fleet the result is null.
    Fleet fleet = agent.getManaging();
    if (fleet != null) {
      return fleet.getSolarModel();
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    return "local";
  }

  @Override
  public Term copy() {
    LocalSystemConstant copy = new LocalSystemConstant();
    // The copy reuses the same agent, so it needs no init.
    copy.agent = this.agent;
    return copy;
  }
}
