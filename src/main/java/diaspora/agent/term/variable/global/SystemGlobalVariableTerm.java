/*
 * Global variable term whose stored constant holds a star system, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;

public class SystemGlobalVariableTerm extends GlobalVariableTerm<SystemConstant> implements SystemTerm
{
    public SystemGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public SolarModel evaluate()
    {
        SystemConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
