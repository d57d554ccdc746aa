/*
 * Runs the life of a game session: it builds a fresh context for a new game, decodes a chosen save
 * file into a new context, and encodes the running context back to disk. Every path goes through
 * createContext and then initContext, which wires the managers in a fixed order before any frame
 * is shown. Long file work runs on its own thread while a progress dialog is up, and the thread
 * passes its results back through one-element arrays. The static currentFile pair records which
 * file belongs to which context, so Save writes back to the file a game was loaded from or last
 * saved to.
 */
package diaspora.game;

import diaspora.DiasporaContext;
import diaspora.StartMenu;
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
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.GameGalacticFrame;
import diaspora.galactic.generator.GalaxyGeneratorFactory;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.InterceptionManager;
import diaspora.sound.AudioManager;
import diaspora.storyline.Storyline;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Starts, loads and saves games. A new game begins in the cluster chooser with the player's
 * faction only; the AI factions are made once the player has chosen where to start.
 */
public class GameFactory {
    /** AI integer key of the player faction holding the saved view: [x, y, zoom]. */
    private static final int VIEWPOINT_KEY = 56;
    /**
     * Appended by saveAs to names typed without a dot, and used as the chooser's filter.
     */
    private static final String EXTENSION = "dia";
    /**
     * Preferences key for the last directory used; load and saveAs both update it, and
     * createChooser reads it.
     */
    private static final String PREF_DIRECTORY = "game.directory";

    /** The file the current game was last loaded from or saved to. */
    private static File currentFile;
    /**
     * The context that currentFile belongs to; getCurrentFile compares against it by identity.
     */
    private static DiasporaContext currentFileContext;

    /**
     * All members are static; no instances are made.
     */
    private GameFactory() {
    }

    /**
     * Builds a new game with only the player's faction and shows the cluster chooser.
     */
    public static void createNewGame() {
        final Storyline storyline = new ClassicStoryline();
        // A fresh seed for this game; the player's government metrics are drawn from it.
        final Random random = new Random();

        final List<Faction> factions = new ArrayList<Faction>();
        // The player faction gets uid "faction.Human" and creation time 0, because the new clock
        // has not run yet.
        factions.add(createFaction(storyline, "faction." + Group.Human.name(), Group.Human, Government.Federation, "Human Federation", true, 0L, random));
        factions.get(0).setShipDesigns(GroupSettlement.forGroup(Group.Human).createShipDesigns());

        // The state is NEW rather than ACTIVE, and the named-object map starts empty.
        final DiasporaContext context = createContext(new DiasporaClock(), new AudioManager(), new UIDManager(), new ResourceZoneManager(),
            new SettingsManager(), storyline, new AllianceManager(), factions, new TreeMap<String, String>(), GameState.NEW);

        initContext(context);
        // No file yet, so the first Save falls through to Save As.
        setCurrentFile(context, null);

        context.getFrameManager().getGalaxyFrame().display(true);
    }

    /**
     * Makes the factions of every group from the storyline's static data, each taken over by its
     * storyline controller, and settles them in the cluster with their homes and fleets. Called
     * off the event thread.
     */
    public static void initializeAIFactions(DiasporaContext context, GalacticModel galacticModel, final JProgressBar progressBar, final JTextArea progressText) {
        // The list order fixes the progress scale: each group's index is its progress value.
        final List<Group> groups = Arrays.asList(Group.values());

        // The bar maximum is the number of groups, not factions, so it advances once per group.
        setProgress(progressBar, progressText, 0, groups.size(), "Approaching system...\n");

        Storyline storyline = context.getStoryline();
        Random random = context.getRandomizer();
        long now = context.getClock().getTimeInMillans();

        // Every faction exists before any controller starts, so each sees all the others.
        final List<Faction> aiFactions = new ArrayList<Faction>();
        for (Group group : groups) {
            GroupSettlement settlement = GroupSettlement.forGroup(group);
            List<String> names = settlement.getFactionNames();
            for (int i = 0; i < names.size(); i++) {
                Government government = settlement.getGovernment(random);
                // AI uids follow "faction.<group>.<index>", for example "faction.Human.0" for the
                // first name of the Human group; the government is drawn first so the display name
                // can depend on it.
                Faction faction = createFaction(storyline, "faction." + group.name() + "." + i, group, government,
                    settlement.getFactionName(names.get(i), government), false, now, random);
                context.getFactionManager().addFaction(faction);
                aiFactions.add(faction);
            }
        }

        // One set is shared by every settle call, so each settlement sees the homes chosen by the
        // factions settled before it.
        final Set<SolarModel> homes = new HashSet<SolarModel>();
        for (int i = 0; i < aiFactions.size(); i++) {
            Faction faction = aiFactions.get(i);
            // With five groups, every faction of the third group reports progress 2 of 5.
            setProgress(progressBar, progressText, groups.indexOf(faction.getGroup()), groups.size(), "Contacting the " + faction.getName() + "...\n");
            faction.init(context);
            GroupSettlement.forGroup(faction.getGroup()).settle(context, galacticModel, faction, homes);
        }

        // Ends at max of max so the bar shows full even if the last group had no factions.
        setProgress(progressBar, progressText, groups.size(), groups.size(), "Done.\n");
    }

    /**
     * Called from a worker thread, so Swing updates are posted to the event thread. A null bar or
     * text area is skipped, which lets callers pass either alone.
     */
    private static void setProgress(final JProgressBar progressBar, final JTextArea progressText, final int value, final int max, final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (progressBar != null) {
                    progressBar.setMaximum(max);
                    progressBar.setValue(value);
                }
                if (progressText != null) {
                    progressText.append(text);
                }
            }
        });
    }

    /**
     * A faction new to the game, with its group's knowledge and starting government metrics. The
     * player's faction is the detailed one.
     */
    private static Faction createFaction(Storyline storyline, String uid, Group group, Government government, String name, boolean player, long now, Random random) {
        // Each faction gets its own metrics object, seeded from the government and the shared
        // Random.
        FactionGovernmentMetrics metrics = new FactionGovernmentMetrics();
        government.initMetrics(metrics, random);

        // Variable sets start empty and there is no pending legislation; a loaded game gets its
        // factions from the SaveFile instead of from here.
        return new Faction(storyline, uid, now, name, group, government, group.getGroupColours(), player,
            storyline.getGroupFactionKnowledge(group), new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
            metrics, Collections.<PendingLegislation>emptyList());
    }

    private static DiasporaContext createContext(DiasporaClock clock, AudioManager audioManager, UIDManager uidManager, ResourceZoneManager resourceZoneManager,
        SettingsManager settingsManager, Storyline storyline, AllianceManager allianceManager, List<Faction> factions, Map<String, String> namedObjects, GameState state) {

        // Each context owns two new single-thread executors, and dispose shuts them down. Every
        // manager not passed in is created fresh here.
        return new DiasporaContext(clock, new UserClockController(), createExecutor("Renderer"), createExecutor("Async"), new InterceptionManager(),
            new FrameManager(), new GameStatusManager(state), audioManager, new TaskManager(clock), allianceManager, new DefaultFactionManager(factions),
            uidManager, new AgentManager(), new AIManager(), namedObjects, resourceZoneManager, settingsManager, storyline);
    }

    /**
     * Daemon threads do not keep the JVM alive, so leaving the game does not hang on a pending
     * render or async task.
     */
    private static ScheduledExecutorService createExecutor(final String name) {
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The clock controller comes first: frames read the clock when they make their buttons. The
     * frames come last, once the managers they show are ready.
     */
    private static void initContext(DiasporaContext context) {
        // The managers between these two follow the same rule: each is initialised before the
        // frames that use it.
        context.getClockController().init(context);
        context.getStoryline().init(context);
        context.getFactionManager().init(context);
        context.getResourceZoneManager().init(context);
        context.getInterceptionManager().init(context);
        context.getAgentManager().init(context);
        context.getFrameManager().init(context);
    }

    /**
     * Asks for a save file and replaces the current game (if any) with it. Cancelled or failed
     * from the start menu, a new start menu is shown, so the user always has a way on.
     */
    public static void load(Component parent, final DiasporaContext current) {
        JFileChooser chooser = createChooser();

        // A cancelled chooser counts as abandoning the load; a game already running stays
        // untouched.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            loadAbandoned(current);
            return;
        }

        final File file = chooser.getSelectedFile();
        // The directory is remembered before the load, so it is kept even if decoding fails.
        getUserPrefs().put(PREF_DIRECTORY, file.getParent());

        final GeneralProgressDialog dlg = new GeneralProgressDialog("Loading " + file.getName());
        // The anonymous thread can only capture final locals, so these one-element arrays carry
        // its result or exception back to this method.
        final SaveFile[] result = new SaveFile[1];
        final Exception[] failure = new Exception[1];

        new Thread("Load") {
            public void run() {
                try {
                    // The inner finally closes the stream whether decoding returns or throws. The
                    // outer finally destroys the dialog in both cases as well, so the wait below
                    // always ends.
                    InputStream in = new BufferedInputStream(new FileInputStream(file));
                    try {
                        result[0] = new GameDecoder(in, dlg).readSaveFile();
                    } finally {
                        in.close();
                    }
                } catch (Exception exception) {
                    failure[0] = exception;
                } finally {
                    dlg.destroy();
                }
            }
        }.start();

        dlg.pack();
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);

        // A null result means the decode failed. The old game has not been disposed yet, so it
        // keeps running.
        if (result[0] == null) {
            if (failure[0] != null) {
                failure[0].printStackTrace();
            }
            JOptionPane.showMessageDialog(parent, "Could not load " + file.getName() + ": " + failure[0], "Load failed", JOptionPane.ERROR_MESSAGE);
            loadAbandoned(current);
            return;
        }

        // The current game is torn down only after the new one decoded successfully.
        if (current != null) {
            dispose(current);
        }

        // Passing the file makes later Saves of this game write back to it.
        start(result[0], file);
    }

    private static void loadAbandoned(DiasporaContext current) {
        // Only a load started from the start menu has no current game; showing the menu again
        // gives the user somewhere to go.
        if (current == null) {
            new StartMenu().display(true);
        }
    }

    /**
     * Builds the context of a loaded game, shows the main window and regenerates the cluster,
     * whose frame then re-applies the saved state and releases the clock.
     */
    private static void start(SaveFile saveFile, File file) {
        // The clock resumes from the saved time, and the state is ACTIVE, not NEW, so the cluster
        // chooser path is skipped.
        final DiasporaContext context = createContext(new DiasporaClock(saveFile.getClockTimeInMillans()), new AudioManager(saveFile.getMasterGain()),
            saveFile.getUIDManager(), saveFile.getResourceZoneManager(), saveFile.getSettingsManager(), saveFile.getStoryline(),
            new AllianceManager(saveFile.getAlliances()), saveFile.getFactions(), new TreeMap<String, String>(saveFile.getNamedObjects()), GameState.ACTIVE);

        initContext(context);
        setCurrentFile(context, file);

        GalaxyFrame frame = context.getFrameManager().getGalaxyFrame();
        frame.display(true);

        // This must follow display(true): the generator is handed the shown frame together with
        // the saved generator key and galaxy data.
        GalaxyGeneratorFactory.getInitialConfiguration(frame, saveFile.getGeneratorKey(), saveFile.getGalacticModelSaveData());

        // Time and tasks start only after everything above is in place, so nothing ticks against a
        // half-built game.
        context.getClock().release();
        context.getTaskManager().resume();
    }

    /**
     * Ends a game being replaced: its windows close and its clock, tasks and executors stop.
     */
    private static void dispose(DiasporaContext context) {
        // Pausing first stops clock-driven work while the managers below are torn down.
        context.getClock().pause(new PauseLock("game closed"));
        context.getTaskManager().suspend();
        context.getInterceptionManager().dispose();
        context.getFrameManager().dispose();
        // shutdownNow discards queued tasks and interrupts running ones rather than waiting for
        // them.
        context.getRendererExecutorService().shutdownNow();
        context.getAsyncExecutorService().shutdownNow();
    }

    /**
     * Saves to the file of the current game, or asks for one when there is none yet.
     */
    public static void save(GameGalacticFrame frame, DiasporaContext context, boolean exitAfterSave) {
        File file = getCurrentFile(context);

        if (file == null) {
            // When the user cancels the Save As chooser, an exit requested with the save does not
            // happen.
            saveAs(frame, context, exitAfterSave);
        } else {
            write(frame, context, file, exitAfterSave);
        }
    }

    public static void saveAs(GameGalacticFrame frame, DiasporaContext context, boolean exitAfterSave) {
        JFileChooser chooser = createChooser();
        // Preselecting the current file lets the user confirm the same name with one click.
        File current = getCurrentFile(context);

        if (current != null) {
            chooser.setSelectedFile(current);
        }

        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();

        // Only names with no dot get the extension: "campaign" becomes "campaign.dia", while
        // "campaign.bak" is kept as typed.
        if (!file.getName().contains(".")) {
            file = new File(file.getParentFile(), file.getName() + "." + EXTENSION);
        }

        // Overwriting the game's own file needs no confirmation; replacing any other existing file
        // must be confirmed, and a refusal aborts the save.
        if (file.exists() && !file.equals(current)
            && JOptionPane.showConfirmDialog(frame, file.getName() + " exists. Replace it?", "Save As", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        getUserPrefs().put(PREF_DIRECTORY, file.getParent());
        write(frame, context, file, exitAfterSave);
    }

    /**
     * Writes the game with the clock paused. The file is written aside and only replaces the old
     * one once complete, so a failed save leaves the last good save in place.
     */
    private static void write(final GameGalacticFrame frame, final DiasporaContext context, final File file, boolean exitAfterSave) {
        final PauseLock lock = new PauseLock("saving");
        // The clock stays paused until the finally below, so the snapshot matches one instant even
        // if building it throws.
        context.getClock().pause(lock);

        final GeneralProgressDialog dlg = new GeneralProgressDialog("Saving " + file.getName());
        final Exception[] failure = new Exception[1];

        try {
            Point2D origin = frame.getViewOrigin();
            Faction player = context.getFactionManager().getPlayerFaction();
            // The view origin and zoom are stored in the player faction before the snapshot is
            // taken, so they are written with it.
            player.putAIDoubleList(VIEWPOINT_KEY, new ArrayList<Double>(Arrays.asList(origin.getX(), origin.getY(), frame.getZoomFactor())));

            GalacticModel model = frame.getGalacticModel();
            // The snapshot is assembled on this thread; only the encoding is handed to the Save
            // thread. The faction list is copied into a new list.
            final SaveFile saveFile = new SaveFile(model.getKey(), context.getClock().getTimeInMillans(), context.getAudioManager().getMasterGain(),
                context.getUIDManager(), context.getResourceZoneManager(), context.getSettingsManager(), context.getStoryline(),
                context.getAllianceManager().getAlliances(), new ArrayList<Faction>(context.getFactionManager().getFactions()), model.getSaveData(),
                context.getNamedObjects());

            new Thread("Save") {
                public void run() {
                    // For "game.dia" the data goes to "game.dia.part" first.
                    File temporary = new File(file.getParentFile(), file.getName() + ".part");
                    try {
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(temporary));
                        try {
                            new GameEncoder(out, dlg).persistSaveFile(saveFile);
                        } finally {
                            out.close();
                        }
                        // The old file is deleted before the rename, so the rename does not run
                        // into an existing target.
                        if (file.exists() && !file.delete()) {
                            throw new IOException("cannot replace " + file);
                        }
                        if (!temporary.renameTo(file)) {
                            throw new IOException("cannot rename " + temporary + " to " + file);
                        }
                    } catch (Exception exception) {
                        failure[0] = exception;
                        // Any failure removes the partial file and leaves the old save in place.
                        temporary.delete();
                    } finally {
                        dlg.destroy();
                    }
                }
            }.start();

            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            dlg.setVisible(true);
        } finally {
            // The pause lock is released whether the save succeeded or failed.
            context.getClock().release(lock);
        }

        // On failure the current file and the exit request are both left alone, so the user can
        // try again.
        if (failure[0] != null) {
            failure[0].printStackTrace();
            JOptionPane.showMessageDialog(frame, "Could not save " + file.getName() + ": " + failure[0], "Save failed", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // After a Save As, later Saves go to the new file.
        setCurrentFile(context, file);

        if (exitAfterSave) {
            // The exit happens only after a completed write.
            System.exit(0);
        }
    }

    private static JFileChooser createChooser() {
        // With no stored directory the value is null, and JFileChooser then opens at the user's
        // default directory.
        JFileChooser chooser = new JFileChooser(getUserPrefs().get(PREF_DIRECTORY, null));
        chooser.setFileFilter(new FileNameExtensionFilter("Diaspora games (*." + EXTENSION + ")", EXTENSION));
        return chooser;
    }

    private static synchronized File getCurrentFile(DiasporaContext context) {
        // A file recorded for another context counts as none, so a stale file is never overwritten
        // by a different game.
        return (context == currentFileContext) ? currentFile : null;
    }

    /**
     * Both fields change together under the class lock, so getCurrentFile never pairs a file with
     * the wrong context.
     */
    private static synchronized void setCurrentFile(DiasporaContext context, File file) {
        currentFileContext = context;
        currentFile = file;
    }

    private static Preferences getUserPrefs() {
        // The node is per user and tied to this class's package, so the remembered directory
        // carries over between sessions.
        return Preferences.userNodeForPackage(GameFactory.class);
    }
}
