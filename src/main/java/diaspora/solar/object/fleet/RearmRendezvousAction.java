/*
 * Works out how many munitions the fleet's self-supplied members are short of and moves that much
 * from the target's store into the fleet's store. Each living member then rearms from the fleet
 * store.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.member.AbstractFleetMember;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MunitionSupply;

/**
 * Rearms the fleet's members at the target, taking the munitions they lack from the target's hold.
 */
public class RearmRendezvousAction extends RendezvousAction {

	public RearmRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		if (target.isDestroyed()) {
			return;
		}
		// Example: a member allowed 3 hardpoints that holds 1 mirror field adds 2. One holding
		// more than its limit adds 0, never a negative amount.
		long mirrorFields = 0;
		long ablativeArmour = 0;
		for (FleetMember member : fleet.getConstituents()) {
			// Members drawing on their faction's stocks carry none of their own to fill.
			if (!member.isDestroyed() && member instanceof AbstractFleetMember && member.getMunitionModel() instanceof MunitionSupply) {
				final MunitionSupply supply = (MunitionSupply) member.getMunitionModel();
				final long capacity = ((AbstractFleetMember) member).getHardpointCountLimit();
				mirrorFields += Math.max(0, capacity - supply.getMirrorFields());
				ablativeArmour += Math.max(0, capacity - supply.getAblativeArmour());
			}
		}
		// The transfer is capped by what the target holds and what the fleet can stow, so the
		// rearm below may leave some members short.
		transfer(target, fleet, FreightType.MUNITIONS_MIRROR_FIELD, mirrorFields);
		transfer(target, fleet, FreightType.MUNITIONS_ABLATIVE_ARMOUR, ablativeArmour);
		for (FleetMember member : fleet.getConstituents()) {
			if (!member.isDestroyed()) {
				member.rearm();
			}
		}
	}

	public String toString() {
		return "rearm";
	}
}
