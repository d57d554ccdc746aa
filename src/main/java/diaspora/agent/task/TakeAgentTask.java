/*
 * Asks for one freight type in a given volume from a partner fleet. Fleet, freight type and volume
 * terms are evaluated together. When all of them are present and the volume is positive, the
 * request is packed as the in-manifest of a FreightRendezvousAction, with an empty out-manifest,
 * and run as a RendezvousTask within Fleet.RANGE.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * A task which instructs a fleet to move to a position and then to remain there until some transfer criteria is met.
 */
public class TakeAgentTask extends AbstractAgentTask {

	/**
	 * Fresh constants in each slot give the editor one term of each required type to start from.
	 */
	public TakeAgentTask() {
		this(new Term[3]);
		terms[0] = new FleetConstant();
		terms[1] = new FreightTypeConstant();
		terms[2] = new NumberConstant();
	}

	public TakeAgentTask(Term[] terms) {
		super(terms);
	}

	public int getNumberOfTerms() { return 3; }

	public TermType getTermType(int termIndex) {
		switch (termIndex) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.FreightType;
		case 2:
			return TermType.Number;
		default:
			return null;
		}
	}

	public String toString() { return String.format("%s( %s, %s, %s )", getName(), terms[0], terms[1], terms[2]); }

	public String getName() { return "Take"; }

	public FleetTask evaluate(Behaviour context) {
		FleetTerm fleetTerm = (FleetTerm) terms[0];
		FreightTypeTerm typeTerm = (FreightTypeTerm) terms[1];
		NumberTerm volumeTerm = (NumberTerm) terms[2];
		Fleet agentFleet = agent.getManaging();
		Fleet rendezvousFleet = fleetTerm.evaluate();
		FreightType type = typeTerm.evaluate();
		Double volume = volumeTerm.evaluate();

		if (agentFleet == null || rendezvousFleet == null) {
			return null;
		} else if (type == null || volume == null || !(volume > 0.0)) {
			return null;
		} else {
			Manifest inManifest = new Manifest();
			// longValue truncates toward zero, so 2.9 records 2 units and 0.5, which passes the
			// positive check above, records 0.
			inManifest.setVolume(type, volume.longValue());
			// The out-manifest stays empty, so this task only takes freight and offers none back.
			Manifest outManifest = new Manifest();
			FreightRendezvousAction action = new FreightRendezvousAction(inManifest, outManifest);
			return new RendezvousTask(agentFleet, this.context, context, rendezvousFleet, Fleet.RANGE, action);
		}
	}
}
