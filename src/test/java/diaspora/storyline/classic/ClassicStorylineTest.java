/*
 * Builds a full classic game through the same steps as a new game, then drives its clock with
 * runUntil and checks what the storyline has set up. newGame generates the player's Scant starting
 * fleets, lets GameFactory add the AI factions, and then start() recovers each manager from UID
 * lookup tables before the storyline starts. Fleet roles are read from the AI integer value under
 * key 100, so hasPurpose is how the tests find hubs, guards and assault fleets. Some checks allow
 * for wars the AI may start at random.
 */
package diaspora.storyline.classic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.HeadlessGame;
import diaspora.game.InitialFleetSize;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A new game set up as NewGameInitializationDialog does it, headless, on a generated cluster of
 * 256 systems, with a clock the test moves on by hand.
 */
class ClassicStorylineTest {

	/**
	 * One day of game time in the clock's units: 2^24 = 16,777,216.
	 */
	private static final long DAY = 1L << 24;
	/**
	 * 2^32, so one YEAR is 256 DAY units.
	 */
	private static final long YEAR = 1L << 32;

	static final class Game extends HeadlessGame {

		/**
		 * Empty body: all setup comes from the HeadlessGame constructor, and its exceptions pass
		 * on to the caller.
		 */
		Game() throws Exception {
		}

		/** What the new-game dialog does after initializeAIFactions. */
		void start() {
			// The game is marked active and the task manager resumed before anything is recovered,
			// so scheduled tasks can run once the clock moves.
			context.getGameStatusManager().setGameState(GameState.ACTIVE);
			context.getTaskManager().resume();
			// Every faction and each of its fleets are indexed by getUID so the recover calls
			// below can look them up through the pages; a repeated UID would keep only the last
			// object.
			final HashMap<String, Faction> factions = new HashMap<String, Faction>();
			final HashMap<String, Fleet> fleets = new HashMap<String, Fleet>();
			for (Faction faction : context.getFactionManager().getFactions()) {
				factions.put(faction.getUID(), faction);
				for (Fleet fleet : faction.getFleets()) {
					fleets.put(fleet.getUID(), fleet);
				}
			}
			// The last two lookup tables are given empty.
			final RecoveryYellowPages pages = new RecoveryYellowPages(model.getSolarModelsByUID(), model.getRogueSystemsByUID(),
				factions, fleets, new HashMap<>(), new HashMap<>(), model);
			// Alliances go first, then factions, resource zones and finally the storyline, all
			// reading the same pages.
			context.getAllianceManager().recover(pages, null);
			context.getFactionManager().recover(pages, null);
			context.getResourceZoneManager().recover(pages);
			storyline.recover(pages);
			// Release lifts the clock's pause so game time can advance when the tests call
			// runUntil.
			clock.release();
			storyline.startGame();
		}

		/**
		 * Returns the group's non-player factions in the faction manager's order; the list is
		 * empty if there are none, and the tests' get(0) would then throw.
		 */
		List<Faction> ofGroup(Group group) {
			final List<Faction> members = new ArrayList<Faction>();
			for (Faction faction : context.getFactionManager().getFactions()) {
				if (faction.getGroup() == group && !faction.isPlayerFaction()) {
					members.add(faction);
				}
			}
			return members;
		}
	}

	private static Game newGame() throws Exception {
		final Game game = new Game();
		// The player's fleets come first, at Scant size, then the AI factions, then start(); the
		// first test expects the Scant fleets to have 1, 4 and 2 ships.
		HumanGroupStaticData.generateStartingFleets(game.context, InitialFleetSize.Scant);
		GameFactory.initializeAIFactions(game.context, game.model, null, null);
		game.start();
		return game;
	}

	private static boolean hasPurpose(Faction faction, int purpose) {
		for (Fleet fleet : faction.getFleets()) {
			// Key 100 defaults to 0, so a fleet with no purpose set matches no purpose tested
			// here, and a fleet in no solar system is not counted.
			if (fleet.getAIIntegerValue(100, 0L) == purpose && fleet.getSolarModel() != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	void aNewGameSettlesTheTenGroupsFactionsWhoOutliveTheFirstDailyTick() throws Exception {
		final Game game = newGame();
		// Two days of game time, so the first daily tick has run.
		game.runUntil(2 * DAY);

		for (Group group : Group.values()) {
			final List<Faction> factions = game.ofGroup(group);
			assertTrue(factions.size() > 0, group + " has a faction");
			for (Faction faction : factions) {
				// The controller's class is named after the group; for example, Empire needs
				// EmpireClassicFactionController.
				assertEquals(group + "ClassicFactionController", faction.getFactionController().getClass().getSimpleName());
				assertTrue(hasPurpose(faction, 16), faction.getName() + " has a hub");
				assertTrue(hasPurpose(faction, 3), faction.getName() + " has a guard");
				for (SolarModel home : faction.getOccupiedSystemsSet()) {
					assertTrue(!home.isStarterSystem(), "no faction settles where the player may start");
				}
			}
		}
		assertTrue(hasPurpose(game.ofGroup(Group.Empire).get(0), 8), "the Empire has an assault fleet");
		// The player must hold a message whose subject is exactly Welcome.
		assertTrue(game.player.getMessages().stream().map(Message::getSubject).anyMatch("Welcome"::equals));
		assertEquals(1, game.player.getDemandsList().size(), "the containment demand");
		// Fleet sizes are taken in the player's fleet order and compared as a whole list, so their
		// order counts.
		assertEquals(List.of(1, 4, 2), game.player.getFleetsList().stream().map(Fleet::getNumberOfMembers).toList(),
			"the colony base, the colony fleet and the escort for the chosen size");
	}

	@Test
	void aWarGivesTheAssaultFleetItsTargetAtTheNextAssaultTick() throws Exception {
		final Game game = newGame();
		final Faction outcast = game.ofGroup(Group.Outcast).get(0);
		final Faction enemy = game.ofGroup(Group.Outcast).get(1);
		// Only the first Outcast is made hostile; the second is its declared enemy.
		outcast.setHostileTowards(enemy);

		// Runs the clock to the time the outcast stores under key 110.
		game.runUntil(outcast.getAIIntegerValue(110));

		Fleet assault = null;
		// If several fleets have purpose 8, the last one found is kept.
		for (Fleet fleet : outcast.getFleets()) {
			if (fleet.getAIIntegerValue(100, 0L) == 8) {
				assault = fleet;
			}
		}
		assertNotNull(assault);
		// Key 114 holds the target as a system UID, which is looked up below with
		// getSolarModelByUID; the check accepts any hostile owner, not only the enemy.
		final String target = assault.getAIStringValue(114);
		assertNotNull(target, "the assault fleet is given a target");
		// An Outcast may also start a war of its own at its daily tick, at random.
		assertTrue(outcast.getHostileFactions().stream()
			.anyMatch(hostile -> hostile.getOccupiedSystemsSet().contains(game.model.getSolarModelByUID(target))));
	}

	@Test
	void theConflictPassesStageFourOnceTheEmpireIsAtWarWithTheConvocation() throws Exception {
		final Game game = newGame();
		// The player and the Empire go to war, and key 13 is set to 4 so the conflict starts at
		// stage four.
		game.storyline.beginHostilies(game.player, game.ofGroup(Group.Empire).get(0));
		game.storyline.putAIIntegerValue(13, 4L);

		// The Empire or an Interior state may start that war itself at its daily tick, at random;
		// the Empire's expulsion is key 15.
		game.runUntil(game.storyline.getAIIntegerValue(12));
		// A value of 1 or more counts as expelled; a missing key reads as 0.
		final boolean expelled = game.storyline.getAIIntegerValue(15, 0L) >= 1;
		// Stage 5 must come exactly when the Empire was expelled.
		assertEquals(expelled, game.storyline.getConflictStage() == 5, "stage 4 holds while the Empire is in the Convocation");

		if (!expelled) {
			// Otherwise the test starts the war itself, lets one more day pass so a daily tick can
			// see it, and then runs to key 12 again, read afresh since the storyline may have
			// moved it.
			game.ofGroup(Group.Empire).get(0).setHostileTowards(game.ofGroup(Group.Interior).get(0));
			game.runUntil(game.clock.getTimeInMillans() + DAY);
			game.runUntil(game.storyline.getAIIntegerValue(12));
		}
		assertEquals(5, game.storyline.getConflictStage());
		assertTrue(game.player.getMessages().stream().map(Message::getSubject)
			.anyMatch("Disintegration of The Convocation of Major Factions"::equals));
	}

	@Test
	void eachYearAHubFillsItsGuardWithNewWarshipsUpToTheDefenceFleetSize() throws Exception {
		final Game game = newGame();
		final Faction interior = game.ofGroup(Group.Interior).get(0);
		Fleet guard = null;
		for (Fleet fleet : interior.getFleets()) {
			if (fleet.getAIIntegerValue(100, 0L) == 3) {
				guard = fleet;
			}
		}
		// A new Interior guard starts with 3 ships; a faction without a guard would fail here on
		// null.
		assertEquals(3, guard.getNumberOfMembers());

		// 100 points build four Interior warships of 40 modules; the second year only one is
		// wanted to reach the defence fleet size of 8, and the third none.
		final List<Integer> sizes = new ArrayList<Integer>();
		for (int year = 0; year < 3; year++) {
			// yearlyTick is called directly, with no clock run, and the guard's size is read after
			// each year.
			interior.yearlyTick();
			sizes.add(guard.getNumberOfMembers());
		}
		assertEquals(List.of(7, 8, 8), sizes);
	}
}
