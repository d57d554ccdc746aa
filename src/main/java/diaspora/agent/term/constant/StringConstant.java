/*
 * Term that evaluates to a stored String, which can be replaced in place and may be null.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;

public class StringConstant extends AbstractConstant implements StringTerm {
  protected String value;

  /**
   * Leaves value null.
   */
  public StringConstant() {
    // does nothing
  }

  public StringConstant(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String evaluate() {
    return value;
  }

  @Override
  public String toString() {
    // A real string is wrapped in double quotes, so the text null prints with quotes and only a
    // null value prints bare.
    return value == null ? "null" : "\"" + value + "\"";
  }

  @Override
  public Term copy() {
    return new StringConstant(value);
  }
}
