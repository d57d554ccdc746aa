/*
 * Base for terms that stand for a named variable in an agent's belief set. The key is fixed at
 * construction, init binds the agent, and getTerm looks the key up on every read. So a belief
 * replaced in the set shows up on the next evaluate.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

public abstract class BeliefTerm<X extends ConstantTerm> implements Term {
  protected final String key;
  protected Agent agent;

  public BeliefTerm(String key) {
    if (key == null) {
      throw new NullPointerException("key must not be null");
    }
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  @Override
  public void init(Agent agent) {
    this.agent = agent;
  }

  /**
   * Needs init first, since agent is null until then. The cast is unchecked: a stored constant of
   * another type throws ClassCastException in the subclass's evaluate, not here.
   */
  public X getTerm() {
    return (X) agent.getBeliefSet().get(key);
  }

  @Override
  public Term copy() {
    try {
      // Rebuilds the object through the subclass's public String constructor and binds the same
      // agent. Any reflection failure returns null instead of throwing.
      BeliefTerm term = getClass().getConstructor(String.class).newInstance(this.key);
      term.init(agent);
      return term;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    // does nothing
  }

  @Override
  public boolean depends(String variable) {
    // A null variable throws NullPointerException here.
    return variable.equals(key);
  }

  @Override
  public boolean dependsFactionVariable(String variable) {
    return false;
  }

  @Override
  public final void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    sb.append("<a href=\"").append(key).append("\">var( ");
    sb.append(this.key);
    sb.append(" )</a>");
  }

  @Override
  public String toString() {
    return "var( " +  this.key + " )";
  }

  @Override
  public Term bindFleetClient(Fleet fleet) {
    return copy();
  }
}
