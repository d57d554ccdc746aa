/*
 * Global variable term whose stored constant holds a fleet list, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.constant.FleetListConstant;

public class FleetListGlobalVariableTerm extends GlobalVariableTerm<FleetListConstant> implements FleetListTerm
{
    public FleetListGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public FleetList evaluate()
    {
        FleetListConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
