/*
 * Builds a fleet task that puts the agent's managing fleet in orbit around the orbitable given by
 * its single term. A star gets a StarOrbitTask and any other orbitable gets a RelativeOrbitTask.
 * If the target lies in a different solar model than the fleet, the orbit task is handed to the
 * fleet's general jump calculation. Null comes back when the fleet or the evaluated term is
 * missing.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.AbstractFleetTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;

public class CelestialOrbitAgentTask extends AbstractAgentTask{
	public CelestialOrbitAgentTask() {
		this( new Term[1] );
		terms[0] = new OrbitableConstant();
	}
	
	public CelestialOrbitAgentTask( final Term[] terms ){
		super( terms );
	}
	
	/**
	 * Wraps one orbitable term in the one-slot array the Term[] constructor expects.
	 */
	public CelestialOrbitAgentTask( final OrbitableTerm o ){
		this( new Term[]{o} );
	}
	
	@Override
	public int getNumberOfTerms() {
		return 1;
	}
	
	@Override
	public TermType getTermType(final int i) {
		switch( i ){
			case 0:
				return TermType.Orbitable;
			default:
				return null;
		}
	}
	
	@Override
	public String toString() {
		return String.format( "%s( %s )", getName(), terms[0] );
	}
	
	@Override
	public String getName() {
		return "CelestialOrbit";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final OrbitableTerm ot = (OrbitableTerm)terms[0];
		final Fleet managing = agent.getManaging();
		final OrbitableValue o = ot.evaluate();
		if( managing == null || o == null )
			return null;
		final Orbitable orb = o.getOrbitable();
		final AbstractFleetTask task;
		// Only an OrbitableStar takes the star task, whose constructor needs that type. Every
		// other Orbitable uses the relative orbit.
		if( orb instanceof OrbitableStar )
			task = new StarOrbitTask( managing, context, behaviour, (OrbitableStar)orb, null );
		else
			task =  new RelativeOrbitTask( managing, context, behaviour, orb, null );
		// The identity check on solar models decides between returning the orbit task as is and
		// wrapping it in a jump.
		if( orb.getSolarModel() == managing.getSolarModel() )
			return task;
		else
			return managing.calculateGeneralJump( orb.getSolarModel(), task, behaviour );
	}
}
