/*
 * Expression term that cyclically shifts a system list by a numeric distance, with the list as the
 * first argument and the distance as the second. Both arguments are evaluated on every call, and
 * if either is null the result is null. The systems are copied before rotating, so the argument's
 * list is left unchanged and a new SystemList is returned.
 */
package diaspora.agent.term.function.systemlist;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.SolarModel;

import java.util.Collections;
import java.util.LinkedList;

public class RotateSystemList extends AbstractFunction implements SystemListTerm
{
    public RotateSystemList()
    {
    }

    public RotateSystemList( SystemListTerm systemListTerm, NumberTerm numberTerm )
    {
        setTerms( new Term[] { systemListTerm, numberTerm } );
    }

    @Override
    public SystemList evaluate()
    {
        SystemListTerm systemListTerm = (SystemListTerm) terms[0];
        NumberTerm numberTerm = (NumberTerm) terms[1];

        SystemList systemList = systemListTerm.evaluate();
        Double rotationValue = numberTerm.evaluate();

        if( systemList == null || rotationValue == null)
        {
            return null;
        }

        LinkedList<SolarModel> shuffledList = new LinkedList<>( systemList.getSystems() );

        // The distance is truncated first, and a positive distance moves each system toward the
        // end with wrap-around: [A, B, C, D] by 1 gives [D, A, B, C], by -1 gives [B, C, D, A],
        // and by 5 gives the same as by 1.
        Collections.rotate(shuffledList, rotationValue.intValue());

        return new SystemList( shuffledList );
    }

    @Override
    public String toString()
    {
        return String.format( "RotateSystemList( %s, %s )", terms[ 0 ], terms[ 1 ] );
    }

    @Override
    public String getName()
    {
        return "RotateSystemList";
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
