/*
 * Folds one fleet into another at a rendezvous. Stocks move first, then the living members, then
 * freight through the shared transfer routine, then inhabitants. The emptied source fleet is
 * destroyed last.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightItem;
import diaspora.solar.object.fleet.member.FleetMember;

/**
 * Merges the fleet into the target: members, freight, inhabitants, replenishments and spares all
 * pass to the target, and the emptied fleet is destroyed.
 */
public class JoinRendezvousAction extends RendezvousAction {

	public JoinRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		// If a fleet meets itself, or either side is already destroyed, everything is left as it
		// is.
		if (fleet == target || fleet.isDestroyed() || target.isDestroyed()) {
			return;
		}
		target.setReplenishments(target.getReplenishments() + fleet.getReplenishments());
		target.setSpares(target.getSpares() + fleet.getSpares());
		// Zeroing the source keeps the same stocks from being counted in both fleets.
		fleet.setReplenishments(0);
		fleet.setSpares(0);
		for (FleetMember member : fleet.getConstituents()) {
			if (!member.isDestroyed()) {
				member.setFleet(target);
			}
		}
		for (FreightItem item : fleet.getFreightStore().getContents()) {
			transfer(fleet, target, item.getType(), item.getVolume());
		}
		fleet.transferInhabitants(target);
		if (!fleet.isDestroyed()) {
			fleet.destroy();
		}
	}

	public String toString() {
		return "join";
	}
}
