/*
 * Global variable term whose stored constant holds a system list, found through
 * GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.constant.SystemListConstant;

public class SystemListGlobalVariableTerm extends GlobalVariableTerm<SystemListConstant> implements SystemListTerm
{
    public SystemListGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public SystemList evaluate()
    {
        SystemListConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
