/*
 * Term that evaluates to a stored Double, which can be replaced in place and may be null.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;

public class NumberConstant extends AbstractConstant implements NumberTerm {
  protected Double value;

  /**
   * Starts at zero.
   */
  public NumberConstant() {
    // A fresh constant therefore prints as "0.0" rather than "null".
    this(0.0);
  }

  public NumberConstant(Double value) {
    this.value = value;
  }

  public Double getValue() {
    return value;
  }

  public void setValue(Double value) {
    this.value = value;
  }

  @Override
  public Double evaluate() {
    return value;
  }

  @Override
  public String toString() {
    return value == null ? "null" : value.toString();
  }

  @Override
  public Term copy() {
    // Double is immutable, so sharing the value with the copy does not tie the two terms together.
    return new NumberConstant(value);
  }
}
