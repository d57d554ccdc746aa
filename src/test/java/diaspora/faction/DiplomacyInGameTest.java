/*
 * Runs diplomacy through a NewGame whose clock moves only when runUntil is called. Each test sets
 * up opinion modifiers, treaties, demands, trade or legislation, advances whole days, and checks
 * the state after the daily ticks. Most targets are read past a day boundary plus one millan. That
 * way the latch task of runUntil is scheduled strictly after the tick due at that boundary.
 * Helpers at the bottom count demands and sum merchandise loads.
 */
package diaspora.faction;

import static diaspora.faction.NewGame.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

/**
 * Diplomacy as the daily ticks of a new game run it.
 */
class DiplomacyInGameTest {

	@Test
	void hostilitiesCostOpinionThatDecaysAPointEveryFourDaysUntilTheModifierGoes() throws Exception {
		final NewGame game = new NewGame();
		final Faction empire = game.of(Group.Empire);
		final FactionRelation opinionOfPlayer = empire.getRelationTo(game.player);
		game.context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.Hostilities, game.player, empire));
		// A Hostilities event sets the Empire's modifier towards the player to -10 at once, with
		// no tick needed.
		assertEquals(-10, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.Hostilities));

		// A decay of one point every four days takes -10 to -9 at day 4 and -8 at day 8.
		game.runUntil(8 * DAY + 1);
		assertEquals(-8, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.Hostilities));
		// Hostilities is the only modifier, so the opinion equals it.
		assertEquals(-8, opinionOfPlayer.getOpinion());

		// Decay reaches 0 after 10 × 4 = 40 days; day 41 leaves a day's margin.
		game.runUntil(41 * DAY);
		assertTrue(opinionOfPlayer.getOpinionModifiers().isEmpty(), "a modifier decayed to 0 is dropped");
		assertEquals(0, opinionOfPlayer.getOpinion());
	}

	@Test
	void aGoodOpinionOfThePlayerEarnsItInfluenceEveryDayAndABadOneNone() throws Exception {
		final NewGame game = new NewGame();
		final FactionRelation liking = game.of(Group.Empire).getRelationTo(game.player);
		final FactionRelation disliking = game.of(Group.Federation).getRelationTo(game.player);
		// Opposite modifiers of equal size on two factions isolate the sign of the opinion as the
		// only difference.
		liking.setOpinionModifier(OpinionModifierTrigger.Kindred, 20);
		disliking.setOpinionModifier(OpinionModifierTrigger.Animosity, -20);

		game.runUntil(DAY + 1);
		// Sampled one day after the start, so the second sample after another day must be strictly
		// higher.
		final int firstDay = liking.getInfluence();
		assertTrue(firstDay > 0);
		game.runUntil(2 * DAY + 1);
		assertTrue(liking.getInfluence() > firstDay);
		assertEquals(0, disliking.getInfluence(), "influence never goes below 0");
	}

	@Test
	void aTreatyMadeOrEndedByOneSideStandsOnBoth() throws Exception {
		final NewGame game = new NewGame();
		// Seen by the player from the start, as the factions the diplomacy window lists
		final Faction involved = game.of(Group.Involved);
		// The treaty is made from the player's side; the check is on the other faction's relation
		// once two days have run.
		game.context.getFactionManager().addTreaty(game.player, involved, TreatyType.Trade);
		game.runUntil(2 * DAY);
		assertTrue(involved.getRelationTo(game.player).isActiveTreaty(TreatyType.Trade));
		assertFalse(involved.getRelationTo(game.player).isPossibleTreaty(TreatyType.Trade), "an offer taken up is withdrawn");

		// This time the treaty is ended from the other side, and the player's relation is the one
		// checked.
		game.context.getFactionManager().cancelTreaty(involved, game.player, TreatyType.Trade);
		assertFalse(game.player.getRelationTo(involved).isActiveTreaty(TreatyType.Trade));

		// The hostility is set on the player, but it shows up on the other faction's view of the
		// player.
		game.player.setHostileTowards(involved);
		assertTrue(involved.isHostileTowardsPlayer());
		assertEquals(Attitude.Hostile, involved.getPlayerAttitude());
	}

	@Test
	void aNonAggressionPactRaisesTheOpinionOfThePlayerWhileItHolds() throws Exception {
		final NewGame game = new NewGame();
		final Faction involved = game.of(Group.Involved);
		final FactionRelation opinionOfPlayer = involved.getRelationTo(game.player);
		game.context.getFactionManager().addTreaty(game.player, involved, TreatyType.NonAggressionPact);
		game.runUntil(DAY + 1);
		// The pact's +10 modifier appears by the first daily tick after the treaty is made.
		assertEquals(10, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.NonAggressionPact));

		game.context.getFactionManager().cancelTreaty(game.player, involved, TreatyType.NonAggressionPact);
		game.runUntil(2 * DAY + 1);
		// One tick after the cancellation, the modifier is back at 0.
		assertEquals(0, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.NonAggressionPact));
	}

	@Test
	void aMiningDemandLapsesFourDaysAfterTheLastReportAndTheOccupierForgetsIt() throws Exception {
		final NewGame game = new NewGame();
		final Faction empire = game.of(Group.Empire);
		// Where a base of the Empire stays put, so the system stays occupied
		final SolarModel mined = empire.getFleets().stream().filter(fleet -> !fleet.isMobile()).findFirst().get().getSolarModel();
		// A single mining report both raises one MiningViolation demand on the player and costs
		// one point of opinion.
		game.storyline.factionMining(game.player, mined);
		assertEquals(1, miningDemands(game.player));
		assertEquals(-1, empire.getRelationTo(game.player).getOpinionModifier(OpinionModifierTrigger.MiningViolation));

		// The report was made at the start, so at day 3 the demand is still within its four days.
		game.runUntil(3 * DAY);
		assertEquals(1, miningDemands(game.player), "still in time");
		// By day 5 the four days have run out and the demand is gone.
		game.runUntil(5 * DAY);
		assertEquals(0, miningDemands(game.player), "run out of time");

		game.storyline.factionMining(game.player, mined);
		assertEquals(1, miningDemands(game.player), "a new report makes a new demand");
	}

	@Test
	void aStrongerFactionThatDislikesThePlayerDemandsTributeAndAMissedDeadlineCostsTenPoints() throws Exception {
		final NewGame game = new NewGame();
		// Seen by the player from the start, and far stronger than its scant fleets
		final Faction involved = game.of(Group.Involved);
		final FactionRelation opinionOfPlayer = involved.getRelationTo(game.player);
		game.runUntil(DAY + 1);
		assertTrue(tributes(game.player, involved).isEmpty(), "no tribute while the opinion is not below -20");

		// -30 takes the opinion below the -20 bar, so the next daily tick should make the demand.
		opinionOfPlayer.setOpinionModifier(OpinionModifierTrigger.Animosity, -30);
		game.runUntil(2 * DAY + 1);
		final List<FactionDemand> demanded = tributes(game.player, involved);
		assertEquals(1, demanded.size());
		final FactionDemand tribute = demanded.get(0);
		// The deadline is 256 days after creation.
		assertEquals(tribute.getCreatedMillans() + 256 * DAY, tribute.getDeadlineMillans(), "due within the year");

		// Running one day past the deadline makes sure the expiry tick has run.
		game.runUntil(tribute.getDeadlineMillans() + DAY);
		assertFalse(game.player.getDemandsList().contains(tribute), "a missed tribute is dropped");
		assertEquals(-10, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.Tribute));
	}

	@Test
	void merchandiseExportedToAForeignHubIsPaidForAndPastTheThresholdRaisesCommerce() throws Exception {
		final NewGame game = new NewGame();
		final Faction empire = game.of(Group.Empire);
		// Hubs are picked as the Empire's fleets whose AI integer value at key 100 equals 16.
		final List<Fleet> hubs = empire.getFleets().stream().filter(fleet -> Long.valueOf(16).equals(fleet.getAIIntegerValue(100))).toList();
		final FactionRelation opinionOfPlayer = empire.getRelationTo(game.player);
		final Fleet seller = game.player.getFleets().iterator().next();
		// The first step of Commerce comes once the turnover passes 100,000 drams a hub
		final BigInteger threshold = BigInteger.valueOf(100000L * hubs.size());
		long day = 1;
		// Each pass sells once and moves a day on. The Commerce modifier must stay at 0 until the
		// threshold is passed.
		while (game.player.getDrams().compareTo(threshold) <= 0) {
			assertEquals(0, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.Commerce));
			final long heldBefore = merchandise(hubs.get(0));
			final BigInteger dramsBefore = game.player.getDrams();
			for (FreightType type : AbstractClassicFactionController.MERCHANDISE_TYPES) {
				// 200 of each merchandise type gives the hub something to buy on every pass.
				seller.getFreightStore().addUpdate(new FreightItem(type, 200));
			}
			final ReentrantLock lock = BigLock.getLock();
			// The rendezvous runs while holding the lock from BigLock. The finally block releases
			// it even if the rendezvous throws.
			lock.lock();
			try {
				new ExportRendezvousAction().doRendezvous(seller, hubs.get(0));
			} finally {
				lock.unlock();
			}
			// Measured as the hub's gain in merchandise, which counts only what it took on this
			// pass.
			final long bought = merchandise(hubs.get(0)) - heldBefore;
			assertTrue(bought > 0, "the hub sold on yesterday's merchandise and buys again");
			// Each unit bought pays 200 drams; for example, 5 units bought add 1,000.
			assertEquals(dramsBefore.add(BigInteger.valueOf(200 * bought)), game.player.getDrams(), "paid at the hub's price");
			// day++ moves the target to DAY+1, then 2·DAY+1, and so on, giving the hub a day to
			// sell on its stock.
			game.runUntil(day++ * DAY + 1);
		}
		assertEquals(1, opinionOfPlayer.getOpinionModifier(OpinionModifierTrigger.Commerce));
		// Holds only if every dram the player has came out of the Empire's treasury.
		assertEquals(game.player.getDrams().negate(), empire.getDrams(), "the drams came from the buyer's treasury");
	}

	private static long merchandise(Fleet fleet) {
		// Sums the fleet's load over the merchandise types only, ignoring any other cargo.
		return Arrays.stream(AbstractClassicFactionController.MERCHANDISE_TYPES).mapToLong(fleet.getFreightStore()::getLoad).sum();
	}

	private static List<FactionDemand> tributes(Faction player, Faction demander) {
		// Keeps only Tribute demands that the given demander has made on the player.
		return player.getFactionDemands(demander).stream().filter(demand -> demand.getType() == FactionDemandType.Tribute).toList();
	}

	private static long miningDemands(Faction player) {
		// Counts MiningViolation demands across all of the player's demands, whoever made them.
		return player.getDemandsList().stream().map(FactionDemand::getType).filter(FactionDemandType.MiningViolation::equals).count();
	}

	@Test
	void aBillBackedToCertaintyPassesAtItsDeadlineAndMovesItsMetricByTen() throws Exception {
		final NewGame game = new NewGame();
		final Faction empire = game.of(Group.Empire);
		// One day is run so that the Empire has pending bills to pick from.
		game.runUntil(DAY + 1);
		PendingLegislation bill = null;
		for (PendingLegislation pending : empire.getPendingLegislation()) {
			// Every bill is set to 0 so only the chosen one can pass; ReformGovernment is skipped
			// because its name carries no metric.
			pending.setProbability(0);
			if (bill == null && pending.getType() != LegislationType.ReformGovernment) {
				bill = pending;
			}
		}
		bill.setProbability(100);
		// Some influence is spent on the bill, so it counts as backed.
		bill.incInfluenceSpent(1);
		final String name = bill.getType().name();
		// "Increase" and "Decrease" are both eight letters, so cutting that length leaves the
		// metric name for either direction.
		final GovernmentMetric metric = GovernmentMetric.valueOf(name.substring("Increase".length()));
		final int before = empire.getGovernmentMetric(metric);

		game.runUntil(bill.getDeadlineMillans() + DAY);

		// The metric is clamped to 0..99; for example, 95 raised by 10 gives 99, and 5 lowered by
		// 10 gives 0.
		final int expected = Math.max(0, Math.min(99, before + (name.startsWith("Increase") ? 10 : -10)));
		assertEquals(expected, empire.getGovernmentMetric(metric));
		assertFalse(empire.getPendingLegislation().contains(bill));
		assertTrue(game.player.getMessages().stream().map(Message::getSubject).anyMatch("Policy enacted"::equals));
	}
}
