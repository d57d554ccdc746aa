/*
 * Holds a manifest, by default a freshly constructed one, and evaluates to that same object. copy
 * duplicates it through the manifest's copy method. The editor shows a fixed "manifest" label
 * rather than the contents.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.freight.Manifest;

import java.util.Map;

public class ManifestConstant extends AbstractConstant implements ManifestTerm {
  private Manifest value;

  public ManifestConstant() {
    this(new Manifest());
  }

  public ManifestConstant(Manifest value) {
    this.value = value;
  }

  public Manifest getValue() {
    return this.value;
  }

  public void setValue(Manifest value) {
    this.value = value;
  }

  @Override
  public Manifest evaluate() {
    return this.value;
  }

  @Override
  public String toString() {
    return this.value == null ? null : this.value.toString();
  }

  @Override
  public Term copy() {
    // Throws NullPointerException if setValue stored null.
    return new ManifestConstant(this.value.copy());
  }

  @Override
  public final void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    sb.append("<a href=\"").append(key).append("\">manifest</a>");
  }
}
