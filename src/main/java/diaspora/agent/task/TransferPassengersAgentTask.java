/*
 * Arranges a passenger exchange between the agent's managed fleet and another fleet named by the
 * single fleet term. If both fleets resolve, the result is a RendezvousTask within Fleet.RANGE
 * whose action is a TransferPassengersRendezvousAction; otherwise it is null. There are three
 * constructors: a default one seeding a FleetConstant, one taking a term array, and one taking a
 * ready FleetTerm.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.TransferPassengersRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * A task which instructs a fleet to transfer passengers with another fleet.
 */
public class TransferPassengersAgentTask extends AbstractAgentTask {

	public TransferPassengersAgentTask() {
		this(new Term[1]);
		terms[0] = new FleetConstant();
	}

	public TransferPassengersAgentTask(Term[] terms) {
		super(terms);
	}

	/**
	 * This lets code supply an already built fleet term directly instead of filling an array slot.
	 */
	public TransferPassengersAgentTask(FleetTerm fleetTerm) {
		super(new Term[] { fleetTerm } );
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

	public String getName() { return "TransferPassengers"; }

	public FleetTask evaluate(Behaviour context) {
		FleetTerm fleetTerm = (FleetTerm) terms[0];
		Fleet agentFleet = agent.getManaging();
		// Despite the variable name, this is simply the partner fleet of the rendezvous.
		Fleet exportFleet = fleetTerm.evaluate();

		// A missing managed fleet or partner means no task this time.
		if (agentFleet == null || exportFleet == null) {
			return null;
		} else {
			return new RendezvousTask(agentFleet, this.context, context, exportFleet, Fleet.RANGE, new TransferPassengersRendezvousAction());
		}
	}
}
