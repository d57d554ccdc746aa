/*
 * At the meeting, calls Fleet.deliverTribute, which moves owed drams from this fleet's faction
 * treasury to the target's faction.
 */
package diaspora.solar.object.fleet;

/**
 * Pays the tribute the fleet's faction owes the target's faction.
 */
public class DeliverTributeRendezvousAction extends RendezvousAction {

	public DeliverTributeRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		fleet.deliverTribute(target);
	}

	public String toString() {
		return "deliver tribute";
	}
}
