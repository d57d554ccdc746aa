/*
 * Global variable term whose stored constant holds an asteroid belt type; the key lookup is done
 * by GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.solar.ResourceBeltType;

public class AsteroidBeltTypeGlobalVariableTerm extends GlobalVariableTerm<AsteroidBeltTypeConstant> implements AsteroidBeltTypeTerm
{
    public AsteroidBeltTypeGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public ResourceBeltType evaluate()
    {
        AsteroidBeltTypeConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the stored
        // constant's own value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
