/*
 * Holds one attitude, settable after construction, and evaluates to it unchanged.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Attitude;

public class AttitudeConstant extends AbstractConstant implements AttitudeTerm {
  protected Attitude value;

  /**
   * The no-argument form leaves the attitude null.
   */
  public AttitudeConstant() {
    // does nothing
  }

  public AttitudeConstant(Attitude value) {
    this.value = value;
  }

  public Attitude getValue() {
    return value;
  }

  public void setValue(Attitude value) {
    this.value = value;
  }

  @Override
  public Attitude evaluate() {
    return value;
  }

  @Override
  public String toString() {
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    // The copy shares the same attitude object; only the holder is new.
    return new AttitudeConstant(value);
  }
}
