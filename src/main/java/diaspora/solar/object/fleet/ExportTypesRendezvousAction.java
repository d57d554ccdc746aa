/*
 * Does the export rendezvous over a set of freight types chosen by the caller. Each type's amount
 * comes from Fleet.getExportVolume and is passed to the inherited transfer.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;

/**
 * An export limited to the given freight types.
 */
public class ExportTypesRendezvousAction extends RendezvousAction {

	private final FreightTypeSet types;

	public ExportTypesRendezvousAction(FreightTypeSet types) {
		this.types = types;
	}

	public FreightTypeSet getTypes() {
		return types;
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		// Types outside the set stay aboard even when the fleet has a surplus of them.
		for (FreightType type : types) {
			transfer(fleet, target, type, fleet.getExportVolume(target, type));
		}
	}

	public String toString() {
		return "export " + types;
	}
}
