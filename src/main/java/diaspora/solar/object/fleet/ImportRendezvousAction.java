/*
 * Pulls freight from the target into the fleet for every freight type, one transfer per type, each
 * sized by the target's getExportVolume for this fleet.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightType;

/**
 * Takes from the target every type it holds beyond its export threshold and this fleet wants
 * below its import threshold.
 */
public class ImportRendezvousAction extends RendezvousAction {

	public ImportRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		for (FreightType type : FreightType.values()) {
			transfer(target, fleet, type, target.getExportVolume(fleet, type));
		}
	}

	public String toString() {
		return "import";
	}
}
