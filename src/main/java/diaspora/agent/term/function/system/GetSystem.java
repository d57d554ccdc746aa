/*
 * Expression term that picks one system out of a system list by position, taking the list as its
 * first argument and the index as its second. Both arguments are evaluated on every call before
 * either is checked, and a null from either one makes the result null.
 */
package diaspora.agent.term.function.system;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.SolarModel;

public class GetSystem extends AbstractFunction implements SystemTerm
{
    public GetSystem()
    {
    }

    public GetSystem( SystemListTerm systemListTerm, NumberTerm indexTerm )
    {
        setTerms( new Term[] { systemListTerm, indexTerm } );
    }

    @Override
    public SolarModel evaluate()
    {
        SystemListTerm systemListTerm = (SystemListTerm) terms[0];
        NumberTerm indexTerm = (NumberTerm) terms[1];

        SystemList systemList = systemListTerm.evaluate();
        Double index = indexTerm.evaluate();

        if( systemList == null || index == null )
        {
            return null;
        }

        // The index is truncated toward zero before the lookup, so 2.9 selects position 2 and -0.5
        // selects position 0; positions outside the list are left to SystemList.get.
        return systemList.get( index.intValue() );
    }

    @Override
    public String toString()
    {
        return String.format( "GetSystem( %s, %s )", terms[ 0 ], terms[ 1 ] );
    }

    @Override
    public String getName()
    {
        return "GetSystem";
    }

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    }

    @Override
    public TermType getTermType( int index )
    {
        switch( index )
        {
            case 0:
                return TermType.SystemList;

            case 1:
                return TermType.Number;

            default:
                return null;
        }
    }
}
