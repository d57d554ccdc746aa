/*
 * Global variable term whose stored constant holds a freight type, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.freight.FreightType;

public class FreightTypeGlobalVariableTerm extends GlobalVariableTerm<FreightTypeConstant> implements FreightTypeTerm
{
    public FreightTypeGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public FreightType evaluate()
    {
        FreightTypeConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
