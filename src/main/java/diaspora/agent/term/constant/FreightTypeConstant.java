/*
 * Plain holder for one freight type, with a public getter and setter, evaluating to the stored
 * type.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightType;

public class FreightTypeConstant extends AbstractConstant implements FreightTypeTerm {
  protected FreightType value;

  /**
   * The value stays null until set.
   */
  public FreightTypeConstant() {
    // does nothing
  }

  public FreightTypeConstant(FreightType value) {
    this.value = value;
  }

  public FreightType getValue() {
    return value;
  }

  public void setValue(FreightType value) {
    this.value = value;
  }

  @Override
  public FreightType evaluate() {
    return value;
  }

  @Override
  public String toString() {
    // An empty holder prints "null" for its editor link.
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    // The holder is new; the freight type reference is shared.
    return new FreightTypeConstant(value);
  }
}
