/*
 * Shared defaults for constant terms: no agent binding, no recovery and no variable dependencies.
 * Binding a fleet client just yields a copy.
 */
package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

public abstract class AbstractConstant implements ConstantTerm {
  @Override
  public void init(Agent agent) {
    // does nothing
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    // does nothing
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
  public Term bindFleetClient(Fleet fleet) {
    return copy();
  }

  @Override
  public void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    // The link text is the subclass's toString. Some subclasses replace this method with a fixed
    // label.
    sb.append("<a href=\"").append(key).append("\">");
    sb.append(toString());
    sb.append("</a>");
  }
}
