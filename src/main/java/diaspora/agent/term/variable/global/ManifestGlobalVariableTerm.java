/*
 * Global variable term whose stored constant holds a freight manifest, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.freight.Manifest;

public class ManifestGlobalVariableTerm extends GlobalVariableTerm<ManifestConstant> implements ManifestTerm
{
    public ManifestGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Manifest evaluate()
    {
        ManifestConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
