/*
 * Term that always evaluates to one stored ResourceType. The value can be read and replaced in
 * place, so an editor can change it.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.Term;
import diaspora.resource.ResourceType;

public class MiningResourceTypeConstant extends AbstractConstant implements MiningResourceTypeTerm {
  protected ResourceType value;

  /**
   * Leaves value null, so evaluate returns null and toString prints "null".
   */
  public MiningResourceTypeConstant() {
    // does nothing
  }

  public MiningResourceTypeConstant(ResourceType value) {
    this.value = value;
  }

  public ResourceType getValue() {
    return value;
  }

  public void setValue(ResourceType value) {
    this.value = value;
  }

  @Override
  public ResourceType evaluate() {
    return value;
  }

  @Override
  public String toString() {
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    // The copy holds the same ResourceType reference but is a separate term, so a later setValue
    // on either one leaves the other unchanged.
    return new MiningResourceTypeConstant(value);
  }
}
