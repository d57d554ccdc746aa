/*
 * Builds a rearm rendezvous for the agent's managed fleet. The one fleet term names the partner
 * fleet; when both fleets resolve, a RendezvousTask is created within Fleet.RANGE that carries a
 * RearmRendezvousAction, and otherwise evaluate yields null.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RearmRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * A task which instructs a fleet to rendezvous with another fleet in order to rearm.
 */
public class RearmAgentTask extends AbstractAgentTask {

	public RearmAgentTask() {
		this(new Term[1]);
		terms[0] = new FleetConstant();
	}

	public RearmAgentTask(Term[] terms) {
		super(terms);
	}

	public int getNumberOfTerms() { return 1; }

	public TermType getTermType(int termIndex) {
		switch (termIndex) {
		case 0:
			return TermType.Fleet;
		default:
			return null;
		}
	}

	public String toString() { return String.format("%s( %s )", getName(), terms[0]); }

	public String getName() { return "Rearm"; }

	public FleetTask evaluate(Behaviour context) {
		FleetTerm fleetTerm = (FleetTerm) terms[0];
		Fleet agentFleet = agent.getManaging();
		Fleet rendezvousFleet = fleetTerm.evaluate();

		// Either fleet missing, such as an unassigned agent or an unresolved term, means no task
		// this evaluation.
		if (agentFleet == null || rendezvousFleet == null) {
			return null;
		} else {
			// A new action object is made on each call, so separate evaluations never share rearm
			// state.
			return new RendezvousTask(agentFleet, this.context, context, rendezvousFleet, Fleet.RANGE, new RearmRendezvousAction());
		}
	}
}
