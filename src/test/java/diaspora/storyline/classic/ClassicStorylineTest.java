package diaspora.storyline.classic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.agent.AgentManager;
import diaspora.ai.AIManager;
import diaspora.alliance.AllianceManager;
import diaspora.faction.DefaultFactionManager;
import diaspora.faction.Faction;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.frame.FrameManager;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.generator.GalaxyGenerator1;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.InitialFleetSize;
import diaspora.game.GameStatusManager;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.AudioManager;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A new game set up as NewGameInitializationDialog does it, headless, on a generated cluster of
 * 256 systems, with a clock the test moves on by hand.
 */
class ClassicStorylineTest {

	private static final long DAY = 1L << 24;
	private static final long YEAR = 1L << 32;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	/** Game time moves only when the test moves it; rate 1 makes real millis game millans. */
	static final class ManualClock extends DiasporaClock {
		volatile long now;

		@Override
		protected long realMillis() {
			return now;
		}
	}

	/** Only the cluster is asked of the galaxy frame; made without its window constructor. */
	static final class ClusterOnlyFrame extends GalaxyFrame {
		static GalacticModel model;

		ClusterOnlyFrame() {
			super(null);
		}

		@Override
		public GalacticModel getGalacticModel() {
			return model;
		}

		@Override
		public boolean generationProgress(GalaxyGeneratorKey key, int systems, int links, int rogue, int graphEdges) {
			return true;
		}

		public void init(DiasporaContext context) {}
		public void display(boolean display) {}
		public void setGalacticModel(GalacticModel model) {}
		public void initGeneration(GalaxyGeneratorKey key) {}
		public void generatedCluster(GalaxyGeneratorKey key, GalaxyInitialConfiguration configuration, GalacticModelSaveData saveData) {}
		public void queryAction(Fleet fleet, String[] instructions, int modifiers, GalacticPointAction[] pointActions,
			GalacticObjectAction[] objectActions) {}
		public void locateSolar(SolarObject solarObject) {}
		public void locateGalactic(GalacticObject galacticObject) {}
		public Point2D getViewOrigin() { return null; }
		public double getZoomFactor() { return 1; }
	}

	static final class Game {
		final ManualClock clock = new ManualClock();
		final ClassicStoryline storyline = new ClassicStoryline();
		final DiasporaContext context;
		final Faction player;
		final GalacticModel model = new GalacticModel();

		Game() throws Exception {
			player = new Faction(storyline, "faction.Human", 0L, "Human Federation", Group.Human, Government.Federation,
				Group.Human.getGroupColours(), true, storyline.getGroupFactionKnowledge(Group.Human),
				new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
				new FactionGovernmentMetrics(), Collections.<PendingLegislation>emptyList());
			player.setShipDesigns(GroupSettlement.forGroup(Group.Human).createShipDesigns());
			final GalaxyFrame frame = allocate(ClusterOnlyFrame.class);
			ClusterOnlyFrame.model = model;
			context = new DiasporaContext(clock, new UserClockController(), Executors.newSingleThreadScheduledExecutor(),
				Executors.newSingleThreadScheduledExecutor(), new InterceptionManager(), new FrameManager() {
					@Override
					public GalaxyFrame getGalaxyFrame() {
						return frame;
					}
				}, new GameStatusManager(GameState.NEW), new AudioManager(), new TaskManager(clock), new AllianceManager(),
				new DefaultFactionManager(new ArrayList<Faction>(List.of(player))), new UIDManager(), new AgentManager(),
				new AIManager(), new TreeMap<String, String>(), new ResourceZoneManager(), new SettingsManager(), storyline);
			storyline.init(context);
			context.getFactionManager().init(context);
			context.getResourceZoneManager().init(context);
			context.getInterceptionManager().init(context);
			context.getAgentManager().init(context);
			model.init(context, new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 42L, 256), frame));
		}

		/** What the new-game dialog does after initializeAIFactions. */
		void start() {
			context.getGameStatusManager().setGameState(GameState.ACTIVE);
			context.getTaskManager().resume();
			final HashMap<String, Faction> factions = new HashMap<String, Faction>();
			final HashMap<String, Fleet> fleets = new HashMap<String, Fleet>();
			for (Faction faction : context.getFactionManager().getFactions()) {
				factions.put(faction.getUID(), faction);
				for (Fleet fleet : faction.getFleets()) {
					fleets.put(fleet.getUID(), fleet);
				}
			}
			final RecoveryYellowPages pages = new RecoveryYellowPages(model.getSolarModelsByUID(), model.getRogueSystemsByUID(),
				factions, fleets, new HashMap<>(), new HashMap<>(), model);
			context.getAllianceManager().recover(pages, null);
			context.getFactionManager().recover(pages, null);
			context.getResourceZoneManager().recover(pages);
			storyline.recover(pages);
			clock.release();
			storyline.startGame();
		}

		/** Moves game time to the given time and waits until every task due by then has run. */
		void runUntil(long timeInMillans) throws InterruptedException {
			clock.now = Math.max(clock.now, timeInMillans);
			final CountDownLatch done = new CountDownLatch(1);
			context.getTaskManager().scheduleAbsolute(done::countDown, clock.getTimeInMillans());
			assertTrue(done.await(20, TimeUnit.SECONDS));
		}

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

	@SuppressWarnings("unchecked")
	static <T> T allocate(Class<T> type) throws Exception {
		final Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		final Object unsafe = field.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}

	private static Game newGame() throws Exception {
		final Game game = new Game();
		HumanGroupStaticData.generateStartingFleets(game.context, InitialFleetSize.Scant);
		GameFactory.initializeAIFactions(game.context, game.model, null, null);
		game.start();
		return game;
	}

	private static boolean hasPurpose(Faction faction, int purpose) {
		for (Fleet fleet : faction.getFleets()) {
			if (fleet.getAIIntegerValue(100, 0L) == purpose && fleet.getSolarModel() != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	void aNewGameSettlesTheTenGroupsFactionsWhoOutliveTheFirstDailyTick() throws Exception {
		final Game game = newGame();
		game.runUntil(2 * DAY);

		for (Group group : Group.values()) {
			final List<Faction> factions = game.ofGroup(group);
			assertTrue(factions.size() > 0, group + " has a faction");
			for (Faction faction : factions) {
				assertEquals(group + "ClassicFactionController", faction.getFactionController().getClass().getSimpleName());
				assertTrue(hasPurpose(faction, 16), faction.getName() + " has a hub");
				assertTrue(hasPurpose(faction, 3), faction.getName() + " has a guard");
				for (SolarModel home : faction.getOccupiedSystemsSet()) {
					assertTrue(!home.isStarterSystem(), "no faction settles where the player may start");
				}
			}
		}
		assertTrue(hasPurpose(game.ofGroup(Group.Empire).get(0), 8), "the Empire has an assault fleet");
		assertTrue(game.player.getMessages().stream().map(Message::getSubject).anyMatch("Welcome"::equals));
		assertEquals(1, game.player.getDemandsList().size(), "the containment demand");
		assertEquals(List.of(1, 4, 2), game.player.getFleetsList().stream().map(Fleet::getNumberOfMembers).toList(),
			"the colony base, the colony fleet and the escort for the chosen size");
	}

	@Test
	void aWarGivesTheAssaultFleetItsTargetAtTheNextAssaultTick() throws Exception {
		final Game game = newGame();
		final Faction outcast = game.ofGroup(Group.Outcast).get(0);
		final Faction enemy = game.ofGroup(Group.Outcast).get(1);
		outcast.setHostileTowards(enemy);

		game.runUntil(outcast.getAIIntegerValue(110));

		Fleet assault = null;
		for (Fleet fleet : outcast.getFleets()) {
			if (fleet.getAIIntegerValue(100, 0L) == 8) {
				assault = fleet;
			}
		}
		assertNotNull(assault);
		final String target = assault.getAIStringValue(114);
		assertNotNull(target, "the assault fleet is given a target");
		// An Outcast may also start a war of its own at its daily tick, at random.
		assertTrue(outcast.getHostileFactions().stream()
			.anyMatch(hostile -> hostile.getOccupiedSystemsSet().contains(game.model.getSolarModelByUID(target))));
	}

	@Test
	void theConflictPassesStageFourOnceTheEmpireIsAtWarWithTheConvocation() throws Exception {
		final Game game = newGame();
		game.storyline.beginHostilies(game.player, game.ofGroup(Group.Empire).get(0));
		game.storyline.putAIIntegerValue(13, 4L);

		// The Empire or an Interior state may start that war itself at its daily tick, at random;
		// the Empire's expulsion is key 15.
		game.runUntil(game.storyline.getAIIntegerValue(12));
		final boolean expelled = game.storyline.getAIIntegerValue(15, 0L) >= 1;
		assertEquals(expelled, game.storyline.getConflictStage() == 5, "stage 4 holds while the Empire is in the Convocation");

		if (!expelled) {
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
		assertEquals(3, guard.getNumberOfMembers());

		// 100 points build four Interior warships of 40 modules; the second year only one is
		// wanted to reach the defence fleet size of 8, and the third none.
		final List<Integer> sizes = new ArrayList<Integer>();
		for (int year = 0; year < 3; year++) {
			interior.yearlyTick();
			sizes.add(guard.getNumberOfMembers());
		}
		assertEquals(List.of(7, 8, 8), sizes);
	}
}
