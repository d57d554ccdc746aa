/*
 * Expression term that yields the star system a fleet is in, taking the fleet from its single
 * argument. The argument can be passed to the constructor or set later through setTerms.
 * Evaluation returns null whenever the fleet term does.
 */
package diaspora.agent.term.function.system;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class FleetLocation extends AbstractFunction implements SystemTerm 
{
    public FleetLocation()
    {
    }

    public FleetLocation( Term fleetTerm )
    {
        setTerms( new Term [] { fleetTerm } );
    }

    @Override
    public SolarModel evaluate()
    {
        Fleet fleet = ((FleetTerm)terms[0]).evaluate();

        if( fleet == null )
        {
            return null;
        }

        // Nothing is cached, so each evaluation reads the fleet's current system.
        return fleet.getSolarModel();
    }

    @Override
    public String toString()
    {
        return String.format( "FleetLocation( %s )", terms[ 0 ] );
    }

    @Override
    public String getName()
    {
        return "FleetLocation";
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
                return TermType.Fleet;

            default:
                return null;
        }
    }
}
