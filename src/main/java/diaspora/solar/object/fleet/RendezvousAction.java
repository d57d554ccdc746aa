package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.game.RecoveryYellowPages;

/**
 * What a fleet does on meeting another at the end of a rendezvous. Actions are saved with the task
 * as they are, and recovered after load.
 */
public abstract class RendezvousAction {

	/**
	 * Carries out the action between the fleet and the target it has met.
	 */
	public abstract void doRendezvous(Fleet fleet, Fleet target);

	/**
	 * Called once a year while the rendezvous is under way.
	 */
	public void inhabitantTick() {
		//nothing by default
	}

	/**
	 * Restores what the action refers to after load; the actions here hold nothing to restore.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYellowPages) {
		//nothing by default
	}

	/**
	 * Moves up to the volume of a type from one fleet's store to the other's, as far as the one
	 * holds it and the other has room.
	 *
	 * @return the volume moved
	 */
	protected static long transfer(Fleet from, Fleet to, FreightType type, long volume) {
		final FreightStore source = from.getFreightStore();
		final FreightStore destination = to.getFreightStore();
		final long moved = Math.min(volume, Math.min(source.getLoad(type), destination.getAvailableCapacity(type)));
		if (moved <= 0) {
			return 0;
		}
		for (FreightItem item : source.remove(type, moved)) {
			final long added = destination.addUpdate(item);
			if (added < item.getVolume()) {
				source.addUpdate(item.withVolume(item.getVolume() - added), false);
			}
		}
		return moved;
	}
}
