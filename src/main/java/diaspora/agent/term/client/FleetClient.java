/*
 * Placeholder fleet term with no value of its own: evaluate returns null. bindFleetClient returns
 * a fleet constant holding a concrete fleet, which callers use in its place. It depends on no
 * variable and needs no agent or recovery.
 */
package diaspora.agent.term.client;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

public class FleetClient implements FleetTerm, ClientTerm {
  @Override
  public void init(Agent agent) {
    // does nothing
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    // does nothing
  }

  @Override
  public Fleet evaluate() {
    return null;
  }

  @Override
  public String toString() {
    return "client";
  }

  @Override
  public boolean depends(String variable) {
    return false;
  }

  @Override
  public boolean dependsFactionVariable(String variable) {
    return false;
  }

  @Override
  public Term copy() {
    return new FleetClient();
  }

  @Override
  public final void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    sb.append("<a href=\"").append(key).append("\">client</a>");
  }

  @Override
  public Term bindFleetClient(Fleet fleet) {
    // A null fleet still gives a FleetConstant, one whose value is null.
    return FleetConstant.getFleetConstant(fleet);
  }
}
