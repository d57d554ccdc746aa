/*
 * Expression term that maps a star-system argument to that system's primary star, wrapped together
 * with the system as an orbitable value. The no-argument constructor leaves the argument to be set
 * later through setTerms, while the one-argument form sets it directly. A null system and a system
 * without a primary star both evaluate to null, so a returned value never lacks its star.
 */
package diaspora.agent.term.function.orbitable;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;

public class SystemPrimaryStar extends AbstractFunction implements OrbitableTerm
{
    public SystemPrimaryStar()
    {
    }

    public SystemPrimaryStar( Term systemTerm )
    {
        setTerms( new Term[] { systemTerm } );
    }

    @Override
    public OrbitableValue evaluate()
    {
        SolarModel system = ((SystemTerm)terms[0]).evaluate();

        if( system == null )
        {
            return null;
        }

        OrbitableStar primaryStar = system.getPrimaryStar();

        // The star is paired with its own system, so the result carries both the object and where
        // it lives.
        return primaryStar != null ? new OrbitableValue( system, primaryStar ) : null;
    }

    @Override
    public String toString()
    {
        return String.format( "SystemPrimaryStar( %s )", terms[ 0 ] );
    }

    @Override
    public String getName()
    {
        return "SystemPrimaryStar";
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
                return TermType.System;

            default:
                return null;
        }
    }
}
