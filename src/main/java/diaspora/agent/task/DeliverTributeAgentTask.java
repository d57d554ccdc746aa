/*
 * Single-term task that sends the agent's managing fleet to rendezvous, within Fleet.RANGE, with
 * the fleet its term evaluates to. It carries a DeliverTributeRendezvousAction. evaluate returns
 * null while either the managing fleet or the target fleet is missing. No jump is computed here.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.DeliverTributeRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * AgentTask that implements the DeliverTributeRendezvousAction.
 * 
 *
 */
public class DeliverTributeAgentTask extends AbstractAgentTask{
	/**
	 * The default term is a placeholder fleet constant that an editor from prepareEditors can
	 * replace through setTerm.
	 */
	public DeliverTributeAgentTask() {
		this( new Term[1] );
		terms[0] = new FleetConstant();
	}
	
	public DeliverTributeAgentTask( final Term[] terms ){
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
				return TermType.Fleet;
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
		return "DeliverTribute";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final FleetTerm ft = (FleetTerm)terms[0];
		final Fleet managing = agent.getManaging();
		final Fleet f = ft.evaluate();
		if( managing == null || f == null )
			return null;
		// A new action object is built on every evaluation, so the returned tasks never share one.
		return new RendezvousTask( managing, context, behaviour, f, Fleet.RANGE, new DeliverTributeRendezvousAction() );
	}
}
