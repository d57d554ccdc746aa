package diaspora;

import diaspora.agent.AgentManager;
import diaspora.ai.AIManager;
import diaspora.alliance.AllianceManager;
import diaspora.faction.FactionManager;
import diaspora.frame.FrameManager;
import diaspora.galactic.GalacticModel;
import diaspora.game.GameStatusManager;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.sound.AudioManager;
import diaspora.storyline.Storyline;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Serves as a way to provide access to common objects and data across a
 * running game instance.
 */
public class DiasporaContext {

    /**
     * Every collaborator is final and assigned once in the constructor, so a context never swaps
     * managers. The one exception is the galactic model, which is looked up on each call.
     */
    private final DiasporaClock clock;
    private final UserClockController clockController;
    private final ScheduledExecutorService rendererExecutorService;
    private final ScheduledExecutorService asyncExecutorService;
    private final InterceptionManager interceptionManager;
    private final AudioManager audioManager;
    private final TaskManager taskManager;
    private final FrameManager frameManager;
    private final GameStatusManager statusManager;
    private final AllianceManager allianceManager;
    private final FactionManager factionManager;
    private final UIDManager uidManager;
    private final AgentManager agentManager;
    private final AIManager aiManager;
    /**
     * Stored as passed in, not copied. The getter and the put/remove methods all read or change
     * the caller's map, so every holder sees the same entries.
     */
    private final Map<String, String> namedObjects;
    /**
     * Built here rather than passed in, so each context gets its own wizard state, constructed
     * with false.
     */
    private final WizardState wizardState = new WizardState(false);
    private final ResourceZoneManager resourceZoneManager;
    private final SettingsManager settingsManager;
    private final Storyline storyline;

    /**
     * Unseeded, so random sequences differ from run to run. The same instance is handed to every
     * caller.
     */
    private final Random randomizer = new Random();


    /**
     * References are stored without null checks, so a missing collaborator only shows up when its
     * getter's result is used. The two executor services have the same type: the renderer one
     * comes first, then the async one. Swapping them still compiles.
     */
    public DiasporaContext(DiasporaClock clock, UserClockController clockController, ScheduledExecutorService rendererExecutorService, ScheduledExecutorService asyncExecutorService, InterceptionManager interceptionManager, FrameManager frameManager,
            GameStatusManager statusManager, AudioManager audioManager,
            TaskManager taskManager, AllianceManager allianceManager, FactionManager factionManager, UIDManager uidManager, AgentManager agentManager, AIManager aiManager, Map<String, String> namedObjects, ResourceZoneManager resourceZoneManager, SettingsManager settingsManager, Storyline storyline) {
        this.clock = clock;
        this.clockController = clockController;
        this.rendererExecutorService = rendererExecutorService;
        this.asyncExecutorService = asyncExecutorService;
        this.interceptionManager = interceptionManager;
        this.frameManager = frameManager;
        this.statusManager = statusManager;
        this.audioManager = audioManager;
        this.taskManager = taskManager;
        this.allianceManager = allianceManager;
        this.factionManager = factionManager;
        this.uidManager = uidManager;
        this.agentManager = agentManager;
        this.aiManager = aiManager;
        this.namedObjects = namedObjects;
        this.resourceZoneManager = resourceZoneManager;
        this.settingsManager = settingsManager;
        this.storyline = storyline;
    }

    /**
     * Retrieve the aiManager.
     *
     * @return the aiManager.
     */
    public AIManager getAIManager() {
        return aiManager;
    }

    /**
     * Retrieve the agentManager.
     *
     * @return the agentManager.
     */
    public AgentManager getAgentManager() {
        return agentManager;
    }

    /**
     * Retrieve the uidManager.
     *
     * @return the uidManager.
     */
    public UIDManager getUIDManager() {
        return uidManager;
    }

    /**
     * Accesses the tasks scheduled for and active on the galaxy
     *
     * @return the task manager.
     */
    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Retrieve the clock stored in this context.
     *
     * @return a clock that can be used to query all components for the current
     * 'real' time of a running simulation.
     */
    public DiasporaClock getClock() {
        return clock;
    }

    /**
     * Retrieve the renderer-thread executorService stored in this context.
     *
     * @return an executor service that can be used instead of Swing timers for
     * modifying state variables that might be used in the renderer
     * thread code.
     *
     */
    public ScheduledExecutorService getRendererExecutorService() {
        // This class never shuts this executor down; its lifecycle belongs to whoever created it.
        return this.rendererExecutorService;
    }

    /**
     * Retrieve the async executorService stored in this context.
     *
     * @return an executor service that can be used instead of spawning threads
     * directly.
     *
     */
    public ScheduledExecutorService getAsyncExecutorService() {
        return this.asyncExecutorService;
    }

    /**
     * Retrieve the audioManager stored in this context.
     *
     * @return an audio manager that can be used to play back clips/music.
     */
    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Retrieves the frame manager.
     *
     * @return the frame manager.
     */
    public FrameManager getFrameManager() {
        return frameManager;
    }

    /**
     * Retrieves the galactic model.
     *
     * @return the galactic model. Will always return the current model even
     * after load/newGame.
     */
    public GalacticModel getGalacticModel() {
        // Not cached. Resolving through the galaxy frame each time makes the result follow a model
        // replaced by load or new game. Throws NullPointerException if getGalaxyFrame returns
        // null.
        return frameManager.getGalaxyFrame().getGalacticModel();
    }

    /**
     * Retrieves the status manager.
     *
     * @return the status manager instance.
     */
    public GameStatusManager getGameStatusManager() {
        return statusManager;
    }

    /**
     * Retrieve the interceptionManager stored in this context.
     *
     * @return an interception manager that keeps track of fleet encounters.
     */
    public InterceptionManager getInterceptionManager() {
        return interceptionManager;
    }

    /**
     * Retrieve the allianceManager stored in this context.
     *
     * @return the allianceManager.
     */
    public AllianceManager getAllianceManager() {
        return allianceManager;
    }

    /**
     * Retrieve the factionManager stored in this context.
     *
     * @return the factionManager.
     */
    public FactionManager getFactionManager() {
        return factionManager;
    }

    /**
     * Returns the user's clockController
     *
     * @return the user's clock controller object.
     */
    public UserClockController getClockController() {
        return clockController;
    }

    /**
     * Returns a randomizer source for use by galactic items.
     *
     * @return the shared random source.
     */
    public Random getRandomizer() {
        return randomizer;
    }

    /**
     * Returns an object name mapping for every object on the galactic map.
     * Changes to this map will be reflected in the underlying set, can be used
     * to find/replace names or search for objects.
     *
     * @return a mapping of names to uids for easier lookup of objects by users.
     */
    public Map<String, String> getNamedObjects() {
        return namedObjects;
    }

    /**
     * Adds name to the list and sets it to the given UID
     *
     * @param name the object name
     * @param uid the UID to map the name to
     */
    public void putObjectName(String name, String uid) {
        // Keys are names, so a second object with the same name replaces the earlier UID; the last
        // put wins.
        namedObjects.put(name, uid);
    }

    /**
     * Removes any objects with the name.
     *
     * @param name the object name to remove
     */
    public void removeObjectName(String name) {
        // Removing a name that is not present leaves the map unchanged.
        namedObjects.remove(name);
    }

    /**
     * Retrieves an UID by name.
     *
     * @param name the object name
     * @return the UID mapped to the name, or null if none.
     */
    public String getObjectName(final String name) {
        // Returns the UID mapped to the name, not a name.
        return namedObjects.get(name);
    }

    /**
     * Retrieves the wizard state object. This object can be used to track when
     * specific commands are enabled/disabled and any specific details regarding
     * those commands.
     *
     * @return the wizard state object.
     */
    public WizardState getWizardState() {
        return wizardState;
    }

    /**
     * Checks if the wizard mode is enabled or disabled.
     *
     * @return true if that's the case.
     */
    public boolean isWizardMode() {
        // Reads the shared wizard state on each call, so it reflects any change made through
        // getWizardState.
        return wizardState.isEnabled();
    }

    /**
     * Retrieves the resource zone manager instance.
     *
     * @return this galaxy's resource zone manager.
     */
    public ResourceZoneManager getResourceZoneManager() {
        return resourceZoneManager;
    }

    /**
     * Retrieves the settings manager instance.
     *
     * @return this environment's settings manager.
     */
    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * Retrieves a reference to the current storyline.
     *
     * @return the current storyline.
     */
    public Storyline getStoryline() {
        return storyline;
    }

}
