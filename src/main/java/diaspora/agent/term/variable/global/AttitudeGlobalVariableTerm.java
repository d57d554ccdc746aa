/*
 * Global variable term whose stored constant holds an attitude, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.faction.Attitude;

public class AttitudeGlobalVariableTerm extends GlobalVariableTerm<AttitudeConstant> implements AttitudeTerm
{
    public AttitudeGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Attitude evaluate()
    {
        AttitudeConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
