/*
 * Global variable term whose stored constant holds an orbitable value, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.constant.OrbitableConstant;

public class OrbitableGlobalVariableTerm extends GlobalVariableTerm<OrbitableConstant> implements OrbitableTerm
{
    public OrbitableGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public OrbitableValue evaluate()
    {
        OrbitableConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
