/*
 * Builds the shared base for headless game tests. The base holds a player Human Federation
 * faction, a classic storyline and a manually driven clock, all wired into a real DiasporaContext.
 * It uses a galaxy frame allocated without running any constructor, and generates a 256-system
 * cluster with seed 42. The constructor initialises the storyline, the managers and then the
 * model. Subclasses finish the setup, and tests then call runUntil to push game time forward and
 * wait for due tasks.
 */
package diaspora.game;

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
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.frame.FrameManager;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGenerator1;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.AudioManager;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A new game on a generated cluster of 256 systems, set up headless as the new-game dialog sets it
 * up as far as the cluster, with a clock that moves only when the test moves it.
 */
public abstract class HeadlessGame {
	/**
	 * Shared with the context and the TaskManager, so game time is whatever a test writes into it.
	 */
	public final ManualClock clock = new ManualClock();
	public final ClassicStoryline storyline = new ClassicStoryline();
	public final GalacticModel model = new GalacticModel();
	/**
	 * The player is the only faction the manager starts with; subclasses add the others.
	 */
	public final Faction player;
	public final DiasporaContext context;

	protected HeadlessGame() throws Exception {
		this(ClusterOnlyFrame.class);
	}

	/** As above, with a galaxy frame of the given kind, for a test that records what the frame is asked. */
	protected HeadlessGame(Class<? extends ClusterOnlyFrame> frameType) throws Exception {
		// Set first, before anything here touches AWT, which reads the property when it starts.
		System.setProperty("java.awt.headless", "true");
		player = new Faction(storyline, "faction.Human", 0L, "Human Federation", Group.Human, Government.Federation,
			Group.Human.getGroupColours(), true, storyline.getGroupFactionKnowledge(Group.Human),
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
			new FactionGovernmentMetrics(), Collections.<PendingLegislation>emptyList());
		// Gives the player the Human group's ship designs, as a new game does.
		player.setShipDesigns(GroupSettlement.forGroup(Group.Human).createShipDesigns());
		// The frame is allocated without running its constructor; frameType lets a subclass of
		// ClusterOnlyFrame record what the frame is asked.
		final GalaxyFrame frame = allocate(frameType);
		// This field is static, so every frame built here returns the model of the game
		// constructed last.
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
		// The model is initialised last, with the cluster generated for the key (1, seed 42, 256
		// systems). The same frame takes the progress reports.
		model.init(context, new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 42L, 256), frame));
	}

	/** Moves game time on and waits until every task due by then has run. */
	public void runUntil(long timeInMillans) throws InterruptedException {
		// Time never moves backwards: with now at 5·DAY, a call for 3·DAY keeps 5·DAY and only
		// waits for tasks already due.
		clock.now = Math.max(clock.now, timeInMillans);
		final CountDownLatch done = new CountDownLatch(1);
		// A latch task is scheduled at the new current time, and waiting for it means waiting
		// until the task manager has reached that time.
		context.getTaskManager().scheduleAbsolute(done::countDown, clock.getTimeInMillans());
		// The wait gives up after 20 seconds and fails the test instead of hanging.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	public static final class ManualClock extends DiasporaClock {
		/**
		 * now starts at 0. It is volatile because the test thread writes it while the task
		 * manager's threads read it.
		 */
		volatile long now;

		@Override
		protected long realMillis() {
			return now;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T allocate(Class<T> type) throws Exception {
		final Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		final Object unsafe = field.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}

	/** Only the cluster is asked of the galaxy frame; made without its window constructor. */
	protected static class ClusterOnlyFrame extends GalaxyFrame {
		static GalacticModel model;

		protected ClusterOnlyFrame() {
			// Never runs when the frame comes from allocate.
			super(null);
		}

		@Override
		public GalacticModel getGalacticModel() {
			return model;
		}

		@Override
		public boolean generationProgress(GalaxyGeneratorKey key, int systems, int links, int rogue, int graphEdges) {
			// Answers true to every generation report and ignores its arguments.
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
		/**
		 * Unlike the ClusterFixture frame, the zoom factor here is 1.
		 */
		public double getZoomFactor() { return 1; }
	}
}
