package diaspora.agent.term.variable.system;

import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.freight.Manifest;

/**
 * Allows access to any Manifest stored in a faction variable (any system)
 *
 */
public class ManifestFactionVariableTerm extends FactionSystemVariableTerm<ManifestConstant> implements ManifestTerm {

    public ManifestFactionVariableTerm(String key) {
        super(key);
    }

    /**
     * Evaluates to null whenever getTerm finds no definition, no system or no stored value.
     */
    @Override
    public Manifest evaluate() {
        ManifestConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
