/*
 * Global variable term whose stored constant holds a number, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.constant.NumberConstant;

public class NumberGlobalVariableTerm extends GlobalVariableTerm<NumberConstant> implements NumberTerm
{
    public NumberGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public Double evaluate()
    {
        NumberConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
