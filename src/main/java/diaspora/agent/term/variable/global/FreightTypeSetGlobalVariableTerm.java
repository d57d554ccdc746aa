/*
 * Global variable term whose stored constant holds a set of freight types, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.freight.FreightTypeSet;

public class FreightTypeSetGlobalVariableTerm extends GlobalVariableTerm<FreightTypeSetConstant> implements FreightTypeSetTerm
{
    public FreightTypeSetGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public FreightTypeSet evaluate()
    {
        FreightTypeSetConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
