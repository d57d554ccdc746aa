/*
 * Two-term import task: a target fleet and a freight type set. The managing fleet rendezvouses
 * with the target within Fleet.RANGE, carrying an ImportTypesRendezvousAction built from the set.
 * evaluate returns null if the managing fleet, the target or the set is missing. getName returns
 * Import, the same name the one-term ImportAgentTask returns.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.ImportTypesRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * AgentTask that implements an ImportTypesRendezvousAction.
 * 
 *
 */
public class ImportTypesAgentTask extends AbstractAgentTask{
	public ImportTypesAgentTask() {
		this( new Term[2] );
		terms[0] = new FleetConstant();
		// Slot order matches getTermType: fleet in slot 0, freight type set in slot 1.
		terms[1] = new FreightTypeSetConstant();
	}
	
	public ImportTypesAgentTask( final Term[] terms ){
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
				return TermType.Fleet;
			case 1:
				return TermType.FreightTypeSet;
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
		return "Import";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final Fleet managing = agent.getManaging();
		// Both terms are evaluated before the null check, so each is evaluated on every call, even
		// when the agent has no managing fleet.
		final Fleet f = ((FleetTerm)terms[0]).evaluate();
		final FreightTypeSet t = ((FreightTypeSetTerm)terms[1]).evaluate();
		if( managing==null || f==null || t==null )
			return null;
		// The evaluated freight type set is handed to the action, and a new action is made on each
		// call.
		return new RendezvousTask( managing, context, behaviour, f, Fleet.RANGE, new ImportTypesRendezvousAction(t) );
	}
}
