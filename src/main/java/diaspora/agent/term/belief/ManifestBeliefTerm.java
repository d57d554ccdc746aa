/*
 * Yields the manifest held by the belief under its key, the same instance the constant keeps, or
 * null if the lookup finds nothing.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.freight.Manifest;

public class ManifestBeliefTerm extends BeliefTerm<ManifestConstant> implements ManifestTerm {
  public ManifestBeliefTerm(String key) {
    super(key);
  }

  @Override
  public Manifest evaluate() {
    ManifestConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    return null;
  }
}
