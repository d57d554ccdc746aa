package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.ai.AIManager;
import diaspora.agent.AgentManager;
import diaspora.alliance.AllianceManager;
import diaspora.faction.DefaultFactionManager;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.frame.FrameManager;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGenerator1;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.game.GameState;
import diaspora.game.GameStatusManager;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.AudioManager;
import diaspora.storyline.Storyline;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import sun.reflect.ReflectionFactory;

/**
 * Builds what the galactic tests run on, headless: a cluster generated as the chooser has it
 * generated, and a game context made the way GameFactory makes one.
 */
final class ClusterFixture {
	/**
	 * The class has only static helpers, so it is never instantiated.
	 */
	private ClusterFixture() {
	}

	/**
	 * Generates as the chooser does; the frame taking the progress reports is made without its
	 * constructor, as a JFrame cannot be made headless.
	 */
	static GalaxyInitialConfiguration generate(GalaxyGeneratorKey key) throws ReflectiveOperationException {
		// The serialization constructor runs only Object's no-argument constructor. Neither
		// GalaxyFrame's nor ProgressFrame's constructor body runs, so every field of the frame
		// stays at its default.
		ProgressFrame frame = (ProgressFrame) ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(ProgressFrame.class, Object.class.getDeclaredConstructor()).newInstance();
		// The frame only receives progress reports during generation.
		return new GalaxyGenerator1().getInitialConfiguration(key, frame);
	}

	static Faction faction(Storyline storyline, Group group, boolean player) {
		// The UID is "faction." plus the group name, and the government is the first one declared.
		// The variable sets are new and empty, and no legislation is pending.
		return new Faction(storyline, "faction." + group.name(), 0L, group.name(), group, Government.values()[0], new FactionColours(Color.GREEN), player,
			new FactionKnowledge(), new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
			new FactionGovernmentMetrics(), Collections.<PendingLegislation>emptyList());
	}

	static DiasporaContext context(Storyline storyline, List<Faction> factions) {
		// The same clock goes to the context and to the TaskManager, so tasks are timed by the
		// context's clock.
		DiasporaClock clock = new DiasporaClock();
		// The game state is ACTIVE, and the faction manager starts with exactly the given
		// factions.
		return new DiasporaContext(clock, new UserClockController(), Executors.newSingleThreadScheduledExecutor(), Executors.newSingleThreadScheduledExecutor(),
			new InterceptionManager(), new FrameManager(), new GameStatusManager(GameState.ACTIVE), new AudioManager(), new TaskManager(clock),
			new AllianceManager(), new DefaultFactionManager(factions), new UIDManager(), new AgentManager(), new AIManager(),
			new TreeMap<String, String>(), new ResourceZoneManager(), new SettingsManager(), storyline);
	}

	/**
	 * Only ever created through generate, so its constructor never actually runs.
	 */
	private static final class ProgressFrame extends GalaxyFrame {
		private ProgressFrame() {
			super(null);
		}

		public boolean generationProgress(GalaxyGeneratorKey key, int systems, int links, int rogue, int graphEdges) {
			// Answers true to every report and ignores its arguments.
			return true;
		}

		public void init(DiasporaContext context) {
		}

		public void display(boolean display) {
		}

		public void setGalacticModel(GalacticModel model) {
		}

		public GalacticModel getGalacticModel() {
			// No galactic model is ever held, so callers that ask get null.
			return null;
		}

		public void initGeneration(GalaxyGeneratorKey key) {
		}

		public void generatedCluster(GalaxyGeneratorKey key, GalaxyInitialConfiguration configuration, GalacticModelSaveData saveData) {
		}

		public void queryAction(Fleet fleet, String[] instructions, int modifiers, GalacticPointAction[] pointActions, GalacticObjectAction[] objectActions) {
		}

		public void locateSolar(SolarObject solarObject) {
		}

		public void locateGalactic(GalacticObject galacticObject) {
		}

		public Point2D getViewOrigin() {
			return null;
		}

		public double getZoomFactor() {
			// Returns 0 as the zoom factor.
			return 0;
		}
	}
}
