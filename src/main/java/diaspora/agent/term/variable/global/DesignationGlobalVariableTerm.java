/*
 * Global variable term whose stored constant holds a fleet member designation, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.solar.object.fleet.member.Designation;

public class DesignationGlobalVariableTerm extends GlobalVariableTerm<DesignationConstant> implements DesignationTerm
{
    public DesignationGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Designation evaluate()
    {
        DesignationConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
