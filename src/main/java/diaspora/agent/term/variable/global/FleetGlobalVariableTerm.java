/*
 * Global variable term whose stored constant holds a fleet, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;

public class FleetGlobalVariableTerm extends GlobalVariableTerm<FleetConstant> implements FleetTerm
{
    public FleetGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Fleet evaluate()
    {
        FleetConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
