/*
 * Fixed-value designation term: evaluate returns whatever setValue or the constructor last stored,
 * with no agent or lookup involved.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.member.Designation;

public class DesignationConstant extends AbstractConstant implements DesignationTerm {
  protected Designation value;

  public DesignationConstant() {
    // does nothing
  }

  public DesignationConstant(Designation designation) {
    this.value = designation;
  }

  public Designation getValue() {
    return value;
  }

  public void setValue(Designation value) {
    this.value = value;
  }

  @Override
  public Designation evaluate() {
    return value;
  }

  @Override
  public String toString() {
    // A null value prints as the text "null" rather than returning null.
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    // New holder, same designation reference.
    return new DesignationConstant(value);
  }
}
