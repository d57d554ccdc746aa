/*
 * Global variable term whose stored constant holds a faction, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.faction.Faction;

public class FactionGlobalVariableTerm extends GlobalVariableTerm<FactionConstant> implements FactionTerm
{
    public FactionGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Faction evaluate()
    {
        FactionConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
