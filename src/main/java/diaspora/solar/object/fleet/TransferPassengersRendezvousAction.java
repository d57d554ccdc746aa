/*
 * Hands the fleet's inhabitants to the target fleet on meeting, leaving members, freight and
 * stocks where they are.
 */
package diaspora.solar.object.fleet;

/**
 * Moves the fleet's inhabitants to the target, as far as its accommodation allows.
 */
public class TransferPassengersRendezvousAction extends RendezvousAction {

	public TransferPassengersRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		fleet.transferInhabitants(target);
	}

	public String toString() {
		return "transfer passengers";
	}
}
