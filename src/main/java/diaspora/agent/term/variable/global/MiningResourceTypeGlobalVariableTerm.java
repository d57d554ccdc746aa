/*
 * Global variable term whose stored constant holds a mining resource type, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.resource.ResourceType;

public class MiningResourceTypeGlobalVariableTerm extends GlobalVariableTerm<MiningResourceTypeConstant> implements MiningResourceTypeTerm
{
    public MiningResourceTypeGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public ResourceType evaluate()
    {
        MiningResourceTypeConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the stored
        // constant's own value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
