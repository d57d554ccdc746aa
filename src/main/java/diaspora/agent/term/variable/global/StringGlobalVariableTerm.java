/*
 * Global variable term whose stored constant holds a string, found through GlobalVariableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.term.StringTerm;
import diaspora.agent.term.constant.StringConstant;

public class StringGlobalVariableTerm extends GlobalVariableTerm<StringConstant> implements StringTerm
{
    public StringGlobalVariableTerm( String key )
    {
        super( key );
    }

    @Override
    public String evaluate()
    {
        StringConstant term = getTerm();

        // Null when the key has no definition or no value is stored; otherwise the constant's
        // value.
        if( term != null )
        {
            return term.evaluate();
        }

        return null;
    }
}
