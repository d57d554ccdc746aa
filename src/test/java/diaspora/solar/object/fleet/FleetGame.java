package diaspora.solar.object.fleet;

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
import diaspora.game.GameState;
import diaspora.game.GameStatusManager;
import diaspora.game.InitialFleetSize;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.sound.AudioManager;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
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
 * A started game headless: the player's Colony Fleet and Escort Squadron, as "Start here" makes
 * them, in orbit about the primary star of a system, a privateer faction, and a clock the test
 * moves by hand.
 */
final class FleetGame {
	final ManualClock clock = new ManualClock();
	final ClassicStoryline storyline = new ClassicStoryline();
	final GalacticModel model = new GalacticModel();
	final Faction player = createFaction("faction.Human", "Human Federation", Group.Human, true);
	final Faction privateers = createFaction("faction.Privateer", "Privateers", Group.Privateer, false);
	final ClusterOnlyFrame frame;
	final DiasporaContext context;
	final SolarModel system;
	final Fleet colony;
	final Fleet escort;

	FleetGame() throws Exception {
		System.setProperty("java.awt.headless", "true");
		player.setShipDesigns(GroupSettlement.forGroup(Group.Human).createShipDesigns());
		frame = allocate(ClusterOnlyFrame.class);
		ClusterOnlyFrame.model = model;
		context = new DiasporaContext(clock, new UserClockController(), Executors.newSingleThreadScheduledExecutor(),
			Executors.newSingleThreadScheduledExecutor(), new InterceptionManager(), new FrameManager() {
				@Override
				public GalaxyFrame getGalaxyFrame() {
					return frame;
				}
			}, new GameStatusManager(GameState.NEW), new AudioManager(), new TaskManager(clock), new AllianceManager(),
			new DefaultFactionManager(new ArrayList<Faction>(List.of(player, privateers))), new UIDManager(), new AgentManager(),
			new AIManager(), new TreeMap<String, String>(), new ResourceZoneManager(), new SettingsManager(), storyline);
		storyline.init(context);
		context.getFactionManager().init(context);
		context.getInterceptionManager().init(context);
		model.init(context, new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 42L, 256), frame));
		final List<Fleet> fleets = HumanGroupStaticData.generateStartingFleets(context, InitialFleetSize.Scant);
		colony = fleets.get(0);
		escort = fleets.get(1);
		SolarModel found = null;
		for (SolarModel candidate : model.getSolarModelsByUID().values()) {
			if (found == null && candidate.getPrimaryStar() != null) {
				found = candidate;
			}
		}
		system = found;
		for (Fleet fleet : fleets) {
			enterStarOrbit(fleet);
		}
		context.getGameStatusManager().setGameState(GameState.ACTIVE);
		context.getTaskManager().resume();
		clock.release();
	}

	Faction createFaction(String uid, String name, Group group, boolean player) {
		return new Faction(storyline, uid, 0L, name, group, Government.Federation, group.getGroupColours(), player,
			storyline.getGroupFactionKnowledge(group), new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(),
			new FactionSystemVariableSet(), new FactionGovernmentMetrics(), Collections.<PendingLegislation>emptyList());
	}

	/** A fleet of the faction with ships of the design, orbiting the star with the others. */
	Fleet createFleet(Faction faction, String name, MobileHullDesign design, int ships) {
		final Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		fleet.init(context);
		for (int i = 0; i < ships; i++) {
			final FleetMember ship = design.createLightweightFleetMember(context.getUIDManager().obtainShipUID(),
				faction.createSkillModel());
			ship.setFleet(fleet);
			ship.init(context);
			ship.recover();
			ship.rearm();
		}
		fleet.setFaction(faction);
		enterStarOrbit(fleet);
		return fleet;
	}

	private void enterStarOrbit(Fleet fleet) {
		system.addSolarObject(fleet);
		final OrbitableStar star = system.getPrimaryStar();
		fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(star, 0, star.getOrbitalConfiguration().getOrbitalPeriod(),
			star.getOrbitalConfiguration().getOrbitalRadius(), 0));
	}

	/** Moves game time on and waits until every task due by then has run. */
	void runUntil(long timeInMillans) throws InterruptedException {
		clock.now = Math.max(clock.now, timeInMillans);
		final CountDownLatch done = new CountDownLatch(1);
		context.getTaskManager().scheduleAbsolute(done::countDown, clock.getTimeInMillans());
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	static final class ManualClock extends DiasporaClock {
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

	/** Only the cluster is asked of the galaxy frame, and a fleet's query; made without its window constructor. */
	static final class ClusterOnlyFrame extends GalaxyFrame {
		static GalacticModel model;
		Fleet queried;
		GalacticObjectAction[] queriedActions;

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
			GalacticObjectAction[] objectActions) {
			queried = fleet;
			queriedActions = objectActions;
		}
		public void locateSolar(SolarObject solarObject) {}
		public void locateGalactic(GalacticObject galacticObject) {}
		public Point2D getViewOrigin() { return null; }
		public double getZoomFactor() { return 1; }
	}
}
