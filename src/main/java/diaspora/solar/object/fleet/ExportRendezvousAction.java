/*
 * At a rendezvous, walks every freight type and moves the amount Fleet.getExportVolume gives
 * through the inherited transfer.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightType;

/**
 * Hands the target every type this fleet holds beyond its export threshold and the target wants
 * below its import threshold.
 */
public class ExportRendezvousAction extends RendezvousAction {

	public ExportRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		for (FreightType type : FreightType.values()) {
			// A type the target sets no import threshold for gives a volume of zero.
			transfer(fleet, target, type, fleet.getExportVolume(target, type));
		}
	}

	public String toString() {
		return "export";
	}
}
