/*
 * Single-term task that takes the agent's managing fleet into the filament field of the system its
 * term evaluates to. It builds an EnterAsteroidFieldTask for that field. When the system is not
 * the fleet's current solar model, that task is wrapped in a jump the fleet calculates. Null comes
 * back when the fleet or system is missing, or the system has no filament field.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * The AgentTask implementation of EnterAsteroidFieldTask for a system's filament field.
 * 
 *
 */
public class FilamentOrbitAgentTask extends AbstractAgentTask{
	public FilamentOrbitAgentTask() {
		this( new Term[1] );
		// The default term is a placeholder system constant, matching the System type getTermType
		// reports for slot 0.
		terms[0] = new SystemConstant();
	}
	
	public FilamentOrbitAgentTask( final Term[] terms ){
		super( terms );
	}
	
	@Override
	public int getNumberOfTerms() {
		return 1;
	}
	
	@Override
	public TermType getTermType(final int i) {
		switch( i ){
			case 0:
				return TermType.System;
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
		return "FilamentOrbit";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final SystemTerm st = (SystemTerm)terms[0];
		final Fleet managing = agent.getManaging();
		final SolarModel s = st.evaluate();
		if( managing == null || s == null )
			return null;
		// A system without a filament field returns null here, so no fleet task is made.
		final OrbitalResourceField oa = s.getFilamentField();
		if( oa == null )
			return null;
		// A field in another system is entered after a jump there.
		final FleetTask task = new EnterAsteroidFieldTask( managing, context, behaviour, oa, null );
		// Solar models are compared by identity. Only the fleet's current model object skips the
		// jump.
		return s == managing.getSolarModel() ? task : managing.calculateGeneralJump( s, task, behaviour );
	}
}
