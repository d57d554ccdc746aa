/*
 * Same per-type pull from target to fleet as ImportRendezvousAction, but iterating only the stored
 * FreightTypeSet; an empty set moves nothing.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;

/**
 * An import limited to the given freight types.
 */
public class ImportTypesRendezvousAction extends RendezvousAction {

	private final FreightTypeSet types;

	public ImportTypesRendezvousAction(FreightTypeSet types) {
		this.types = types;
	}

	public FreightTypeSet getTypes() {
		return types;
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		for (FreightType type : types) {
			transfer(target, fleet, type, target.getExportVolume(fleet, type));
		}
	}

	public String toString() {
		// Lists the chosen types after the word import, using the set's own toString.
		return "import " + types;
	}
}
