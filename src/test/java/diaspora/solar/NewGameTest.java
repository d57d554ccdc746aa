/*
 * Runs the new-game path headless. A context is built by hand with one human player faction, a
 * cluster is generated, and the starting fleets are checked before the new-game dialog's worker is
 * started and awaited. The dialog, solar and galaxy windows are subclasses allocated without
 * running any constructor. Their overrides write what the worker hands them into static fields the
 * test reads afterwards. The dialog's setVisible releases a latch, which the test takes as the
 * worker having finished; the checks that follow cover the game state, the clock, the shown system
 * and the factions.
 */
package diaspora.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import diaspora.freight.FreightClass;
import diaspora.freight.FreightType;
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
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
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
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

/**
 * "Start here" headless: the starting fleets made as SolarFrame.startGame makes them, then the
 * worker of the new-game dialog. Windows cannot be made headless, so the dialog and the frames it
 * drives are made without their constructors and do nothing when shown or hidden.
 */
class NewGameTest {

  /**
   * Released by any setVisible on the dialog; the test waits on it for at most 30 seconds.
   */
  private static final CountDownLatch DONE = new CountDownLatch(1);
  /**
   * Set by the test before the worker runs, and handed back by the galaxy stub's getGalacticModel.
   */
  private static GalacticModel cluster;
  /**
   * The model the worker passes to the solar window; null until it does.
   */
  private static SolarModel shown;

  private static final class Dialog extends NewGameInitializationDialog {
    /**
     * Never runs, since windowless allocates without constructors; the fields the worker needs are
     * set by reflection instead.
     */
    private Dialog() {
      super(null, null, null);
    }

    @Override
    public void setVisible(boolean visible) {
      // Counts down whether the dialog is shown or hidden, so the first call ends the wait.
      DONE.countDown();
    }
  }

  private static final class Solar extends SolarFrame {
    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setSolarModel(SolarModel solarModel) {
      // Records the model instead of drawing it.
      shown = solarModel;
    }
  }

  private static final class Galaxy extends GalaxyFrame {
    private Galaxy() {
      super(null);
    }

    @Override
    public void setVisible(boolean visible) {
    }

    /**
     * Gives the worker the cluster the test generated.
     */
    public GalacticModel getGalacticModel() {
      return cluster;
    }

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

  /**
   * Allocates through a serialization constructor built on Object's no-argument constructor. No
   * constructor of the type or of its window superclasses runs, so every field starts at zero or
   * null.
   */
  private static <T> T windowless(Class<T> type) throws ReflectiveOperationException {
    return type.cast(ReflectionFactory.getReflectionFactory()
        .newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance());
  }

  /**
   * Looks the field up on NewGameInitializationDialog itself, because getDeclaredField does not
   * search superclasses; setAccessible opens private fields.
   */
  private static void set(Object dialog, String name, Object value) throws ReflectiveOperationException {
    Field field = NewGameInitializationDialog.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(dialog, value);
  }

  @Test
  void startingHereMakesTheGameActiveWithThePlayersFleetsAtHomeAndTheAIFactionsSettled() throws Exception {
    // Set first, before any AWT or Swing class is touched.
    System.setProperty("java.awt.headless", "true");
    ClassicStoryline storyline = new ClassicStoryline();
    Faction player = new Faction(storyline, "faction.Human", 0L, "Human Federation", Group.Human, Government.Federation,
        Group.Human.getGroupColours(), true, storyline.getGroupFactionKnowledge(Group.Human), new FactionVariableDefinitionSet(),
        new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
        Collections.<PendingLegislation>emptyList());
    player.setShipDesigns(GroupSettlement.forGroup(Group.Human).createShipDesigns());
    final Galaxy galaxy = windowless(Galaxy.class);
    final Solar solar = windowless(Solar.class);
    DiasporaClock clock = new DiasporaClock();
    // The frame manager hands out the two stubs, both executors are single-threaded schedulers,
    // and the game starts in the NEW state.
    DiasporaContext context = new DiasporaContext(clock, new UserClockController(), Executors.newSingleThreadScheduledExecutor(),
        Executors.newSingleThreadScheduledExecutor(), new InterceptionManager(), new FrameManager() {
          @Override
          public GalaxyFrame getGalaxyFrame() {
            return galaxy;
          }

          @Override
          public SolarFrame getSolarFrame() {
            return solar;
          }
        }, new GameStatusManager(GameState.NEW), new AudioManager(), new TaskManager(clock), new AllianceManager(),
        new DefaultFactionManager(new ArrayList<Faction>(List.of(player))), new UIDManager(), new AgentManager(), new AIManager(),
        new TreeMap<String, String>(), new ResourceZoneManager(), new SettingsManager(), storyline);
    // As GameFactory.initContext, the frames aside.
    context.getClockController().init(context);
    storyline.init(context);
    context.getFactionManager().init(context);
    context.getResourceZoneManager().init(context);
    context.getInterceptionManager().init(context);
    context.getAgentManager().init(context);
    cluster = new GalacticModel();
    // The galaxy stub is handed to the generator along with the key.
    cluster.init(context, new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 42L, 256), galaxy));
    // The first starter system; get() fails the test if the cluster has none.
    SolarModel home = cluster.getSolarModelsByUID().values().stream().filter(SolarModel::isStarterSystem).findFirst().get();

    // The first fleet is the colony fleet and the second the escort, as the loop below and
    // FleetGame take them.
    List<Fleet> fleets = HumanGroupStaticData.generateStartingFleets(context, InitialFleetSize.Adequate);
    // The colony fleet and the escort carry each product, supply and munition type within their
    // holds, the colony fleet with half its hold free.
    for (Fleet fleet : fleets.subList(0, 2)) {
      for (FreightType type : FreightType.values()) {
        if (EnumSet.of(FreightClass.PRODUCTS, FreightClass.SUPPLIES, FreightClass.MUNITIONS).contains(type.getFreightClass())) {
          assertTrue(fleet.getFreightStore().getLoad(type) > 0, type + " aboard");
        }
      }
      // The colony fleet needs at least half its capacity free; for the escort the bound is 0.
      assertTrue(fleet.getFreightStore().getAvailableCapacity() >= (fleet == fleets.get(0) ? fleet.getFreightStore().getCapacity() / 2 : 0));
    }
    // Without the two reflective writes, the dialog's context and solar model would stay null.
    Dialog dialog = windowless(Dialog.class);
    set(dialog, "context", context);
    set(dialog, "solarModel", home);
    // Starts the worker; the latch tells the test when it is done.
    dialog.start();
    assertTrue(DONE.await(30, TimeUnit.SECONDS), "the dialog closes once the game is set up");

    assertEquals(GameState.ACTIVE, context.getGameStatusManager().getGameState());
    assertFalse(clock.isPaused(), "the clock runs");
    assertSame(home, shown, "the solar window shows the home system");
    assertFalse(fleets.isEmpty());
    // Set equality: every starting fleet is in the home system, and no other player fleet is.
    assertEquals(new HashSet<Fleet>(fleets), home.getPlayerFleets(), "the player's fleets are at home");
    assertTrue(context.getFactionManager().getFactions().size() > 1, "the AI factions are made");
    for (Faction faction : context.getFactionManager().getFactions()) {
      // && binds tighter than ||, so every non-player faction needs both an occupied system and a
      // fleet.
      assertTrue(faction.isPlayerFaction() || !faction.getOccupiedSystemsSet().isEmpty() && !faction.getFleets().isEmpty(),
          faction.getName() + " has a home and fleets");
    }
  }
}
