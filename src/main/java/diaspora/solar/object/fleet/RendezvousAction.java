/*
 * Base for the actions a fleet performs on reaching another fleet, plus the freight hand-over they
 * share. transfer moves goods from store to store and then calls settle. settle charges the
 * receiving faction when the two fleets belong to different factions. Subclasses call transfer
 * from doRendezvous, while inhabitantTick and recover are optional hooks that do nothing here.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;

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
	 * holds it and the other has room, and settles it between their factions.
	 *
	 * @return the volume moved
	 */
	protected static long transfer(Fleet from, Fleet to, FreightType type, long volume) {
		final FreightStore source = from.getFreightStore();
		final FreightStore destination = to.getFreightStore();
		// The volume moved is the smallest of what was asked, what the source holds and the
		// destination's free room. Asking 50 with 30 held and 20 free moves 20.
		final long moved = Math.min(volume, Math.min(source.getLoad(type), destination.getAvailableCapacity(type)));
		if (moved <= 0) {
			return 0;
		}
		// Any part of a removed item that the destination refuses is put back into the source, so
		// no freight is lost between the two stores.
		for (FreightItem item : source.remove(type, moved)) {
			final long added = destination.addUpdate(item);
			if (added < item.getVolume()) {
				source.addUpdate(item.withVolume(item.getVolume() - added), false);
			}
		}
		// Settlement uses the clamped volume, not the amount asked for.
		settle(from, to, type, moved);
		return moved;
	}

	/**
	 * Freight handed to another faction is bought at the price the receiving store sets for it
	 * (its maximum), the drams moving between the treasuries, and the buyer's controller hears of
	 * the turnover. Freight it sets no price for is foreign aid, worth its minimum price (one dram
	 * where it sets none) an SCU.
	 */
	private static void settle(Fleet from, Fleet to, FreightType type, long volume) {
		final Faction seller = from.getFaction();
		final Faction buyer = to.getFaction();
		// A transfer costs nothing if either side has no faction or both sides share one.
		if (seller == null || buyer == null || seller == buyer) {
			return;
		}
		final FreightStoreLimits limits = to.getFreightStore().getLimits();
		final Long price = limits == null ? null : limits.getMaxPrice(type);
		final Long worth = limits == null ? null : limits.getMinPrice(type);
		final FactionController controller = buyer.getFactionController();
		if (price != null) {
			// BigInteger keeps volume times price exact, and the buyer is charged the full sum
			// whatever its balance.
			final BigInteger payment = BigInteger.valueOf(volume).multiply(BigInteger.valueOf(price));
			buyer.setDrams(buyer.getDrams().subtract(payment));
			seller.setDrams(seller.getDrams().add(payment));
			if (controller != null) {
				controller.incTurnover(seller, payment);
			}
		} else if (controller != null) {
			controller.incForeignAid(seller, BigInteger.valueOf(volume).multiply(BigInteger.valueOf(worth == null ? 1 : worth)));
		}
	}
}
