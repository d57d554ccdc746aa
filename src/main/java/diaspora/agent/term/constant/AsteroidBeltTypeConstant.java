/*
 * Mutable holder for a single resource belt type that evaluates to whatever value it currently
 * holds.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.Term;
import diaspora.solar.ResourceBeltType;

public class AsteroidBeltTypeConstant extends AbstractConstant implements AsteroidBeltTypeTerm {
  protected ResourceBeltType value;

  /**
   * Leaves the value null until setValue is called.
   */
  public AsteroidBeltTypeConstant() {
    // does nothing
  }

  public AsteroidBeltTypeConstant(ResourceBeltType value) {
    this.value = value;
  }

  public ResourceBeltType getValue() {
    return value;
  }

  public void setValue(ResourceBeltType value) {
    this.value = value;
  }

  @Override
  public ResourceBeltType evaluate() {
    return value;
  }

  @Override
  public String toString() {
    // An empty value prints as the text "null", so the editor link built from this text is never
    // blank.
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    return new AsteroidBeltTypeConstant(value);
  }
}
