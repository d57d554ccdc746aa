/*
 * Term-free task that stops the agent's managing fleet: it returns a StopTask, or null when the
 * agent manages no fleet.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.StopTask;

public class IdleAgentTask extends AbstractAgentTask{
	/**
	 * The empty array lets getTerms, depends and prepareEditors run over zero terms;
	 * prepareEditors renders just the name followed by ().
	 */
	public IdleAgentTask() {
		this( new Term[0] );
	}
	
	public IdleAgentTask( final Term[] terms ){
		super( terms );
	}
	
	@Override
	public int getNumberOfTerms() {
		return 0;
	}
	
	@Override
	public TermType getTermType(final int i) {
		// There are no slots, so every index returns null.
		return null;
	}
	
	@Override
	public String toString() {
		return String.format( "%s()", getName() );
	}
	
	@Override
	public String getName() {
		return "Idle";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final Fleet managing = agent.getManaging();
		if( managing == null )
			return null;
		return new StopTask( managing, context, behaviour );
	}
}
