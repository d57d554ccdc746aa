/*
 * Turns a system term and a belt-type term into a fleet task that takes the agent's managing fleet
 * into that system's inner or outer asteroid field. evaluate returns null when the fleet, system
 * or belt type is missing, or when the system has no such field. Otherwise it builds an
 * EnterAsteroidFieldTask. If the system differs from the fleet's current one, that task is wrapped
 * in a jump the fleet calculates.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * AgentTask that implements the EnterAsteroidFieldTask for an asteroid belt.
 * 
 *
 */
public class AsteroidOrbitAgentTask extends AbstractAgentTask{
	/**
	 * The default terms are placeholder constants in the slot order getTermType reports: system in
	 * slot 0, belt type in slot 1.
	 */
	public AsteroidOrbitAgentTask() {
		this( new Term[2] );
		terms[0] = new SystemConstant();
		terms[1] = new AsteroidBeltTypeConstant();
	}
	
	public AsteroidOrbitAgentTask( final Term[] terms ){
		super( terms );
	}
	
	@Override
	public int getNumberOfTerms() {
		return 2;
	}
	
	@Override
	public TermType getTermType(final int i) {
		switch( i ){
			case 0:
				return TermType.System;
			case 1:
				return TermType.AsteroidBeltType;
			default:
				return null;
		}
	}
	
	@Override
	public String toString() {
		return String.format( "%s( %s, %s )", getName(), terms[0], terms[1] );
	}
	
	@Override
	public String getName() {
		return "AsteroidOrbit";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		// The casts rely on the terms matching getTermType. A term of another kind fails here with
		// ClassCastException.
		final SystemTerm st = (SystemTerm)terms[0];
		final AsteroidBeltTypeTerm bt = (AsteroidBeltTypeTerm)terms[1];
		final Fleet managing = agent.getManaging();
		final SolarModel s = st.evaluate();
		final ResourceBeltType type = bt.evaluate();
		if( managing == null || s == null || type == null )
			return null;
		final OrbitalResourceField oa;
		// Any belt type other than Inner or Outer gives no field, and so the method returns null.
		switch( type ){
			case Inner:
				oa = s.getInnerAsteroidField(); break;
			case Outer:
				oa = s.getOuterAsteroidField(); break;
			default:
				oa = null;
		}
		if( oa == null )
			return null;
		// A field in another system is entered after a jump there.
		final FleetTask task = new EnterAsteroidFieldTask( managing, context, behaviour, oa, null );
		// Solar models are compared by identity. Only the fleet's current model object skips the
		// jump.
		return s == managing.getSolarModel() ? task : managing.calculateGeneralJump( s, task, behaviour );
	}
}
