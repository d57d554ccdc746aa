/*
 * Expression term that returns a system list in reverse order, taking the list from its single
 * argument. The systems are copied into a new linked list before reversing, so the argument's list
 * keeps its order and each evaluation builds a fresh SystemList.
 */
package diaspora.agent.term.function.systemlist;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.SolarModel;

import java.util.Collections;
import java.util.LinkedList;

public class ReverseSystemList extends AbstractFunction implements SystemListTerm
{
    @Override
    public SystemList evaluate()
    {
        SystemList systemList = ((SystemListTerm) terms[0]).evaluate();

        if( systemList == null )
        {
            // A null input list propagates as null rather than becoming an empty list.
            return null;
        }

        LinkedList<SolarModel> shuffledList = new LinkedList<>( systemList.getSystems() );

        Collections.reverse(shuffledList);

        return new SystemList( shuffledList );
    }

    @Override
    public String toString()
    {
        return String.format( "ReverseSystemList( %s )", terms[ 0 ] );
    }

    @Override
    public String getName()
    {
        return "ReverseSystemList";
    }

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    }

    @Override
    public TermType getTermType( int index )
    {
        switch( index )
        {
            case 0:
                return TermType.SystemList;

            default:
                return null;
        }
    }
}
