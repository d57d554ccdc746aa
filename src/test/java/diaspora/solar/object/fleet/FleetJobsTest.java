/*
 * Exercises fleet orders in a fresh FleetGame. These cover a move to a point, entry into a
 * planet's orbit, freight, rearm and join rendezvous, a jump picked on the cluster map, a jump
 * read back from a save, spare-parts use and engagements with hostile privateers. Every change to
 * a fleet's task and every rendezvous is made while holding BigLock, and time moves only through
 * game.runUntil. Tests that end through the interception manager also sleep in real time between
 * steps so it can poll. The Outcome callback records how and when a task ended.
 */
package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.agent.behaviour.Behaviour;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalEntryParameters;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.engagement.AutoEngagement;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.AbstractFleetTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.RecoverableJumpTask;
import diaspora.solar.object.fleet.task.RecoverableRelativeOrbitTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.storyline.classic.GroupSettlement;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

/**
 * The fleet orders of a started game: move to a point, rendezvous with a freight action, and the
 * intercept of a hostile fleet settled by the engagement rules.
 */
class FleetJobsTest {
	/**
	 * 2^24 game units make a day, so an hour is 16,777,216 / 24 = 699,050 after integer division.
	 */
	private static final long HOUR = (1L << 24) / 24;

	/**
	 * JUnit makes a new instance for each test, so each test starts with its own game.
	 */
	private final FleetGame game;

	FleetJobsTest() throws Exception {
		game = new FleetGame();
	}

	/** Records how a task ended and at what game time. */
	private final class Outcome implements FleetTaskCallback {
		/**
		 * Volatile, because the callback may be made on a thread other than the one polling
		 * result.
		 */
		volatile String result;
		/**
		 * -1 until the task ends.
		 */
		volatile long time = -1;

		public void taskComplete(FleetTask task) {
			end("complete");
		}

		public void taskFailed(FleetTask task) {
			end("failed");
		}

		private void end(String how) {
			result = how;
			// The game time at which the task ended, compared with the planned arrival below.
			time = game.clock.getTimeInMillans();
		}

		public void taskInterrupted(FleetTask interrupter) {
		}

		public Behaviour getBehaviour() {
			return null;
		}

		public void recover(FleetTask task) {
		}
	}

	/**
	 * Sets the task under BigLock, the same lock held around every other change to fleets in these
	 * tests.
	 */
	private void order(Fleet fleet, FleetTask task) {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			fleet.setTask(task);
		} finally {
			lock.unlock();
		}
	}

	/** Moves time on six hours at a time, giving the interception manager time to poll. */
	private void runUntilEnded(Outcome outcome) throws InterruptedException {
		// At most 48 steps of 6 hours, 12 game days in all; the loop stops early once the outcome
		// is set.
		for (int step = 1; step <= 48 && outcome.result == null; step++) {
			game.runUntil(game.clock.getTimeInMillans() + 6 * HOUR);
			// Real time for the interception manager to poll before the next step.
			Thread.sleep(200);
		}
	}

	@Test
	void aFleetMovedToAPointArrivesAtTheTimeItsMotionPlanGives() throws Exception {
		final Fleet fleet = game.escort;
		final Outcome toStart = new Outcome();
		// First brings the escort to rest at (20000, 0), so the timed move starts from rest.
		order(fleet, new MoveToTask(fleet, game.context, toStart, 20000, 0, 0));
		game.runUntil(64 * (1L << 24));
		assertEquals("complete", toStart.result);

		// From rest, 10,000 units (1e11 m) at the ships' acceleration in m/s^2: accelerate for
		// half the way and brake for the other half, about 1.65 days at 2 g.
		final long departure = game.clock.getTimeInMillans();
		// A day of 86,400 seconds spans 2^24 millans, about 0.00515 seconds a millan.
		final double secondsPerMillan = 86400.0 / (1L << 24);
		// Metres per second squared, turned into units per millan squared.
		final double acceleration = SolarScale.metresToPixels(fleet.getConstituents().get(0).getAcceleration())
			* secondsPerMillan * secondsPerMillan;
		// Each half covers 5,000 units from or to rest, so 5,000 = a t² / 2 gives t = sqrt(10,000
		// / a). Rounding up keeps the arrival on or after the exact one.
		final long arrival = departure + 2 * (long) Math.ceil(Math.sqrt(10000 / acceleration));
		final Outcome move = new Outcome();
		order(fleet, new MoveToTask(fleet, game.context, move, 30000, 0, 0));
		assertEquals("move to (30000, 0)", fleet.getTask().getDescription());

		game.runUntil(arrival - 1);
		assertNull(move.result);
		// updatePosition makes getX report the position at arrival − 1 rather than a cached one.
		fleet.updatePosition(arrival - 1);
		// One millan short of arrival, the fleet is within a unit of the point.
		assertTrue(fleet.getX() < 30000 && fleet.getX() > 29999, "still closing at " + fleet.getX());
		game.runUntil(arrival);
		assertEquals("complete", move.result);
		// The callback fired exactly at the planned arrival.
		assertEquals(arrival, move.time);
		assertNull(fleet.getTask());
		assertEquals(30000, fleet.getX(), 1e-6);
		assertEquals(0, fleet.getY(), 1e-6);
		assertEquals(0, fleet.getSpeed(), 1e-12);
	}

	/**
	 * A fleet in a system nobody watches is not drawn, so its cached position stands still while
	 * its orbit carries it on; an order must set out from where it is now.
	 */
	@Test
	void anOrderToAnUnwatchedFleetSetsOutFromWhereItsOrbitHasCarriedIt() throws Exception {
		// Three days let the orbit carry the escort well away from its last cached position.
		game.runUntil(3 * (1L << 24));
		final long now = game.clock.getTimeInMillans();
		final NavigationalConfiguration there = new NavigationalConfiguration();
		// Where the orbit puts the escort now.
		game.escort.getOrbitingConfiguration().getNavigationalConfiguration(now, there);
		order(game.escort, new RelativeOrbitTask(game.escort, game.context, null, planet(), null));
		// The plan must start from the orbit's position, not from the cached one.
		final Point2D.Double start = game.escort.getPlannedPosition(now);
		assertEquals(there.getX(), start.x, 1e-6);
		assertEquals(there.getY(), start.y, 1e-6);
	}

	/**
	 * The course into orbit arrives at the planet's entry speed and turns about its final turn
	 * centre to its final turn angle, where the orbit at the planet's radius takes over.
	 */
	@Test
	void anOrbitEnteredThroughTheEntryParametersEndsInTheOrbitAtThePlanetsRadius() throws Exception {
		final Planet planet = planet();
		// From a hundred orbit radii off the entry speed is large beside the run, and from just
		// outside the orbit the planet's own motion sways the arrival: each plan is found, and
		// neither half of its run needs more than the fleet's acceleration.
		final double acceleration = game.escort.getAcceleration();
		final double radius = planet.getOrbitalConfiguration().getOrbitalRadius();
		final Point2D.Double centre = new Point2D.Double(0, 0);
		// The planet's centre at time 0, from which both starting points are set.
		planet.getPositionalTransform(0).transform(centre, centre);
		// One start far off, 100 orbit radii along x, and one just outside the orbit, 1.1 radii
		// along y.
		for (Point2D.Double start : new Point2D.Double[] {new Point2D.Double(centre.x + 100 * radius, centre.y),
			new Point2D.Double(centre.x, centre.y + 1.1 * radius)}) {
			for (MotionSegment segment : MotionPlan.getOrbitMotionPlan(start.x, start.y, 0, 0, acceleration, planet, 0)) {
				// No segment may exceed the fleet's acceleration by more than 1%.
				assertTrue(Math.abs(segment.getAcceleration()) <= acceleration * 1.01, "acceleration " + segment.getAcceleration());
			}
		}

		final Outcome outcome = new Outcome();
		final RelativeOrbitTask task = new RelativeOrbitTask(game.escort, game.context, outcome, planet, null);
		order(game.escort, task);
		// The plan is read right after the order, before any time passes.
		final List<MotionSegment> plan = game.escort.getMotionSegments();
		final long arrival = task.getArrivalTime();
		game.runUntil(arrival);
		assertEquals("complete", outcome.result);

		final OrbitalEntryParameters entry = planet.getOrbitalEntryParameters(0, 0, arrival);
		final NavigationalConfiguration end = new NavigationalConfiguration();
		// Replays a copy of the plan to the arrival time to find the fleet's end state.
		MotionPlan.getNavigationalConfiguration(new LinkedList<MotionSegment>(plan), arrival, end);
		// The end speed must be within 1% of the entry speed.
		assertEquals(entry.speed, end.getSpeed(), entry.speed / 100);
		// The end point lies one radius along the final turn angle from the final turn centre, to
		// within a millionth of the radius.
		assertEquals(entry.finalTurnCentre.x + radius * Math.cos(entry.finalTurnTheta), end.getX(), radius / 1e6);
		assertEquals(entry.finalTurnCentre.y + radius * Math.sin(entry.finalTurnTheta), end.getY(), radius / 1e6);
		final RelativeOrbitingConfiguration orbit = (RelativeOrbitingConfiguration) game.escort.getOrbitingConfiguration();
		assertSame(planet, orbit.getOrbitable());
		assertEquals(radius, orbit.getOrbitRadius());
		final NavigationalConfiguration inOrbit = new NavigationalConfiguration();
		// The orbit that took over gives the same point at arrival, so the handover has no jump.
		orbit.getNavigationalConfiguration(arrival, inOrbit);
		assertEquals(end.getX(), inOrbit.getX(), radius / 1e6);
		assertEquals(end.getY(), inOrbit.getY(), radius / 1e6);
	}

	private Planet planet() {
		// The last planet among the system's objects; null if the system has none.
		Planet planet = null;
		for (SolarObject object : game.system.getSystemObjects()) {
			if (object instanceof Planet) {
				planet = (Planet) object;
			}
		}
		return planet;
	}

	@Test
	void aPopulationSeededAndBredAsTheStartingFleetsAreLivesOnWithinTheirAccommodation() {
		final long inhabitants = game.colony.getTotalInhabitants();
		assertTrue(inhabitants > 0 && inhabitants <= game.colony.getTotalAccommodation(), "inhabitants " + inhabitants);
	}

	@Test
	void aRendezvousActionMovesTheFreightItNames() throws Exception {
		// The escort's hold is emptied and given only 20 hull-repair supplies, so the loads
		// checked below come from the rendezvous alone.
		final FreightStore escortStore = game.escort.getFreightStore();
		final FreightStore colonyStore = game.colony.getFreightStore();
		for (FreightType type : FreightType.values()) {
			escortStore.remove(type, escortStore.getLoad(type));
		}
		escortStore.addUpdate(new FreightItem(FreightType.SUPPLIES_HULL_REPAIR, 20));
		final long colonyCommunications = colonyStore.getLoad(FreightType.PRODUCTS_COMMUNICATIONS);
		final long colonyHullRepair = colonyStore.getLoad(FreightType.SUPPLIES_HULL_REPAIR);
		// in lists what the escort takes from the colony, and out what it hands over, as the
		// checks below show.
		final Manifest in = new Manifest();
		in.setVolume(FreightType.PRODUCTS_COMMUNICATIONS, 20);
		final Manifest out = new Manifest();
		out.setVolume(FreightType.SUPPLIES_HULL_REPAIR, 20);

		final Outcome outcome = new Outcome();
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// Started under BigLock, like every other order.
			game.escort.rendezvous(game.colony, new FreightRendezvousAction(in, out), outcome);
		} finally {
			lock.unlock();
		}
		runUntilEnded(outcome);

		assertEquals("complete", outcome.result);
		assertEquals(20, escortStore.getLoad(FreightType.PRODUCTS_COMMUNICATIONS));
		assertEquals(0, escortStore.getLoad(FreightType.SUPPLIES_HULL_REPAIR));
		assertEquals(colonyCommunications - 20, colonyStore.getLoad(FreightType.PRODUCTS_COMMUNICATIONS));
		assertEquals(colonyHullRepair + 20, colonyStore.getLoad(FreightType.SUPPLIES_HULL_REPAIR));
	}

	/** A rearm at a target fills the members from the target's hold, not the fleet's own. */
	@Test
	void aRearmTakesTheMunitionsTheMembersLackFromTheTargetsHold() throws Exception {
		final FreightStore escortStore = game.escort.getFreightStore();
		final FreightStore colonyStore = game.colony.getFreightStore();
		// Empties the escort's own hold, so any rearming must draw on the colony.
		for (FreightItem item : escortStore.getContents()) {
			escortStore.remove(item.getType(), item.getVolume());
		}
		colonyStore.addUpdate(new FreightItem(FreightType.MUNITIONS_MIRROR_FIELD, 50));
		final long colonyMirrorFields = colonyStore.getLoad(FreightType.MUNITIONS_MIRROR_FIELD);
		for (FleetMember member : game.escort.getConstituents()) {
			// Each member fires mirror fields until it has none left.
			while (member.generateMirrorField()) {
				// spend them all
			}
		}

		final Outcome outcome = new Outcome();
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			game.escort.rendezvous(game.colony, new RearmRendezvousAction(), outcome);
		} finally {
			lock.unlock();
		}
		runUntilEnded(outcome);

		assertEquals("complete", outcome.result);
		long rearmed = 0;
		for (FleetMember member : game.escort.getConstituents()) {
			// Counting how many each member can fire again gives the number rearmed.
			while (member.generateMirrorField()) {
				rearmed++;
			}
		}
		assertTrue(rearmed > 0);
		// The colony lost exactly what the members regained, and the escort's hold stayed empty.
		assertEquals(colonyMirrorFields - rearmed, colonyStore.getLoad(FreightType.MUNITIONS_MIRROR_FIELD));
		assertEquals(0, escortStore.getLoad(FreightType.MUNITIONS_MIRROR_FIELD));
	}

	/** On the cluster map a fleet's command asks the map for a system, and the fleet jumps there. */
	@Test
	void aFleetCommandedOnTheClusterMapJumpsToThePickedSystem() {
		// Fires the action whose short description is "command"; the frame records the fleet and
		// the object actions it is offered.
		for (ToolAction action : game.escort.getGalacticActions()) {
			if ("command".equals(action.getValue(Action.SHORT_DESCRIPTION))) {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		}
		assertSame(game.escort, game.frame.queried);
		// The first system linked to this one by an arterial link.
		final SolarModel destination = game.system.getArterialLinkedModels().iterator().next();
		// The first offered object action is taken to be the jump.
		final GalacticObjectAction jump = game.frame.queriedActions[0];
		assertTrue(jump.isValidTarget(1, destination.getVolume()));
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			jump.act(null, 1, destination.getVolume(), null, game.clock);
		} finally {
			lock.unlock();
		}
		assertSame(destination, ((JumpTask) game.escort.getTask()).getDestination());
	}

	/** A jump read back from a save goes to its own destination, whatever task it is chained after. */
	@Test
	void aJumpChainedAfterAnotherTaskIsReadBackWithItsOwnDestination() {
		final SolarModel destination = game.system.getArterialLinkedModels().iterator().next();
		// An orbit about the primary star with a jump chained after it, as a save would hold them.
		final RecoverableTask saved = new RecoverableRelativeOrbitTask(null, game.system.getPrimaryStar().getUID(), 0,
			new RecoverableJumpTask(null, destination.getUID(), null, null));
		// Systems are looked up through the game's maps; the four other maps are empty.
		final RecoveryYellowPages pages = new RecoveryYellowPages(game.model.getSolarModelsByUID(), game.model.getRogueSystemsByUID(),
			Map.of(), Map.of(), Map.of(), Map.of(), game.model);
		// Recovering the orbit must also recover the chained jump with its own destination.
		final FleetTask orbit = saved.recover(game.escort, game.context, game.system, null, pages, false);
		assertSame(destination, ((JumpTask) ((AbstractFleetTask) orbit).getChainedTask()).getDestination());
	}

	/** Once its spares are spent, a fleet draws on the spare parts in its hold and takes no wear. */
	@Test
	void aFleetOutOfSparesDrawsTheSparePartsInItsHold() throws Exception {
		final Fleet fleet = game.escort;
		final FreightStore store = fleet.getFreightStore();
		for (FreightItem item : store.getContents()) {
			store.remove(item.getType(), item.getVolume());
		}
		// 10 SCU of spare parts and no spares left, so all maintenance over the 12 days must come
		// from the hold.
		store.addUpdate(new FreightItem(FreightType.SUPPLIES_SPARE_PARTS, 10));
		fleet.setSpares(0);
		for (int day = 1; day <= 12; day++) {
			// Moves time one day at a time through 12 days.
			game.runUntil(day * (1L << 24));
		}
		// An SCU of spare parts covers 2048 of maintenance.
		assertEquals(10 - (long) Math.ceil(12 * fleet.getTotalMaintenance() / 2048.0), store.getLoad(FreightType.SUPPLIES_SPARE_PARTS));
		for (FleetMember member : fleet.getConstituents()) {
			assertEquals(0, member.getDamage());
		}
	}

	/**
	 * The interception manager predicts the closest approach; a fleet still far off and heading
	 * for its target must not be taken as met before it comes within range.
	 */
	@Test
	void aRendezvousWithAFarFleetCompletesOnlyWithinRange() throws Exception {
		final Outcome moved = new Outcome();
		// The escort first moves away to (20000, 0), so the colony is far off when the rendezvous
		// starts.
		order(game.escort, new MoveToTask(game.escort, game.context, moved, 20000, 0, 0));
		game.runUntil(64 * (1L << 24));
		assertEquals("complete", moved.result);

		final Outcome outcome = new Outcome();
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			game.escort.rendezvous(game.colony, new JoinRendezvousAction(), outcome);
		} finally {
			lock.unlock();
		}
		// A poll covers an hour of game time while the fleets are far apart, ten minutes close in.
		for (int i = 0; i < 400 && outcome.result == null; i++) {
			final long now = game.clock.getTimeInMillans();
			// Measured between the two fleets' planned positions at the current time; 1,500 units
			// switches between the two step sizes, and the loop gives up after 400 polls.
			final double apart = game.colony.getPlannedPosition(now).distance(game.escort.getPlannedPosition(now));
			game.runUntil(now + (apart > 1500 ? HOUR : HOUR / 6));
			Thread.sleep(200);
		}

		assertEquals("complete", outcome.result);
		// The colony's planned position at the moment of completion, against where the escort
		// stands now.
		final double apart = game.colony.getPlannedPosition(outcome.time).distance(game.escort.getX(), game.escort.getY());
		assertTrue(apart < 2 * Fleet.RANGE, "met " + apart + " apart");
	}

	@Test
	void anEngagementBetweenHostileFleetsDestroysTheWeaker() throws Exception {
		final Faction privateers = hostilePrivateers();
		final List<MobileHullDesign> designs = GroupSettlement.forGroup(Group.Privateer).createShipDesigns();
		// One privateer ship of the group's second design, orbiting the star with the others.
		final Fleet raider = game.createFleet(privateers, "Raider", designs.get(1), 1);

		final Outcome moved = new Outcome();
		// The escort moves off first, so the intercept has a distance to cover.
		order(game.escort, new MoveToTask(game.escort, game.context, moved, 20000, 0, 0));
		game.runUntil(64 * (1L << 24));
		assertEquals("complete", moved.result);

		final Outcome outcome = new Outcome();
		// The intercept closes to within Fleet.RANGE of the raider.
		order(game.escort, new InterceptTask(game.escort, game.context, outcome, raider, Fleet.RANGE));
		runUntilEnded(outcome);

		assertTrue(raider.isDestroyed());
		// The destroyed raider is gone from both the system's and its faction's fleet lists.
		assertFalse(game.system.getFleets().contains(raider));
		assertFalse(privateers.getFleets().contains(raider));
		assertFalse(game.escort.isDestroyed());
		assertSame(game.system, game.escort.getSolarModel());
		// With its target destroyed, the intercept reports failure and the escort is left without
		// a task.
		assertEquals("failed", outcome.result, "the intercept ends once its target is gone");
		assertNull(game.escort.getTask());
	}

	/**
	 * The rules: the side that needs fewer hits to destroy the other wins, whichever side it is,
	 * and loses the share of its volume the loser's hits took; the loser leaves its system.
	 */
	@Test
	void theSideNeedingFewerHitsWinsAndIsDamagedByTheHitsItTook() throws Exception {
		final Faction privateers = hostilePrivateers();
		// Both sides use the same first privateer design, so only the ship count separates them.
		final MobileHullDesign warship = GroupSettlement.forGroup(Group.Privateer).createShipDesigns().get(0);
		// Runs once with each side as the first argument to AutoEngagement.
		for (boolean strongerFirst : new boolean[] {true, false}) {
			// New fleets are made on each pass; the strong fleet from the first pass stays in the
			// system.
			final Fleet stronger = game.createFleet(privateers, "Strong", warship, 6);
			final Fleet weaker = game.createFleet(game.player, "Weak", warship, 1);
			final ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try {
				new AutoEngagement(strongerFirst ? stronger : weaker, strongerFirst ? weaker : stronger, game.context).resolve();
			} finally {
				lock.unlock();
			}
			assertTrue(weaker.isDestroyed(), "weaker destroyed, stronger first: " + strongerFirst);
			assertFalse(game.system.getFleets().contains(weaker));
			assertFalse(stronger.isDestroyed());
			// Sums the winner's damage over its members.
			long damage = 0;
			for (FleetMember member : stronger.getConstituents()) {
				damage += member.getDamage();
			}
			assertTrue(damage > 0, "the winner took the loser's hits");
		}
	}

	private Faction hostilePrivateers() {
		// Sets hostility only from the player towards the privateers.
		game.player.setHostileTowards(game.privateers);
		return game.privateers;
	}
}
