/*
 * Creates a freight rendezvous between the agent's managed fleet and a partner fleet. The terms
 * are evaluated in slot order (fleet, in-manifest, out-manifest), and the two manifests are
 * wrapped in a FreightRendezvousAction that a RendezvousTask carries out within Fleet.RANGE.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * A task which instructs a fleet to move to a position and then to remain there until some transfer criteria is met.
 */
public class RendezvousAgentTask extends AbstractAgentTask {

	public RendezvousAgentTask() {
		this(new Term[3]);
		terms[0] = new FleetConstant();
		terms[1] = new ManifestConstant();
		terms[2] = new ManifestConstant();
	}

	public RendezvousAgentTask(Term[] terms) {
		super(terms);
	}

	public int getNumberOfTerms() { return 3; }

	public TermType getTermType(int termIndex) {
		switch (termIndex) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.Manifest;
		case 2:
			return TermType.Manifest;
		default:
			return null;
		}
	}

	/**
	 * Only the fleet term is printed; the manifests appear as the literal words in and out, so two
	 * tasks with different cargo lists print the same.
	 */
	public String toString() { return String.format("%s( %s, in, out )", getName(), terms[0]); }

	public String getName() { return "Rendezvous"; }

	public FleetTask evaluate(Behaviour context) {
		FleetTerm fleetTerm = (FleetTerm) terms[0];
		ManifestTerm inTerm = (ManifestTerm) terms[1];
		ManifestTerm outTerm = (ManifestTerm) terms[2];
		Fleet agentFleet = agent.getManaging();
		Fleet rendezvousFleet = fleetTerm.evaluate();
		Manifest inManifest = inTerm.evaluate();
		Manifest outManifest = outTerm.evaluate();

		// Only the two fleets are required here; the manifests are checked separately below.
		if (agentFleet == null || rendezvousFleet == null) {
			return null;
		} else {
			// A missing manifest is replaced with an empty one rather than failing, so
			// Rendezvous(fleet, nothing, nothing) still produces a task with nothing to transfer
			// in either direction.
			if (inManifest == null) inManifest = new Manifest();
			if (outManifest == null) outManifest = new Manifest();
			FreightRendezvousAction action = new FreightRendezvousAction(inManifest, outManifest);
			return new RendezvousTask(agentFleet, this.context, context, rendezvousFleet, Fleet.RANGE, action);
		}
	}
}
