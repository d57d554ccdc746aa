/*
 * Holds a freight type set and evaluates to that same set object. The no-argument form starts with
 * a freshly constructed set. copy hands the set's own copy() result to a new holder.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.freight.FreightTypeSet;

import java.util.Map;

public class FreightTypeSetConstant extends AbstractConstant implements FreightTypeSetTerm {
  private FreightTypeSet value;

  public FreightTypeSetConstant() {
    this(new FreightTypeSet());
  }

  public FreightTypeSetConstant(FreightTypeSet value) {
    this.value = value;
  }

  public FreightTypeSet getValue() {
    return this.value;
  }

  public void setValue(FreightTypeSet value) {
    this.value = value;
  }

  @Override
  public FreightTypeSet evaluate() {
    return this.value;
  }

  @Override
  public String toString() {
    return this.value == null ? null : this.value.toString();
  }

  @Override
  public Term copy() {
    // Expects a non-null set; if setValue stored null, this throws NullPointerException.
    return new FreightTypeSetConstant(this.value.copy());
  }

  @Override
  public final void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    // A fixed label instead of the set's text.
    sb.append("<a href=\"").append(key).append("\">freightTypes</a>");
  }
}
