package diaspora.solar.object.fleet;

import diaspora.solar.object.fleet.member.FleetMember;

/**
 * Rearms the fleet's members at the target.
 */
public class RearmRendezvousAction extends RendezvousAction {

	public RearmRendezvousAction() {
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		if (target.isDestroyed()) {
			return;
		}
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
