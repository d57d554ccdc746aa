/*
 * Builds and drives the main galaxy window, with a canvas in the centre, clock and faction buttons
 * on top, a per-selection tool strip on the right, and File, Audio, View, Game and optional Wizard
 * menus. init must run first: it stores the context every later callback uses, builds the
 * components and calls recover, which restores or packs the window size that display later keeps
 * or replaces. Galaxy generation comes through three callbacks. initGeneration pauses the clock
 * with a static PauseLock, generationProgress posts counters to the canvas, and generatedCluster
 * rebuilds the model on a worker thread, recovers the managers and saved per-system state, then
 * releases that same lock. Window size and location go to user Preferences on every move, resize
 * or state change.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.WizardStateListener;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticCanvas.ActionParameterCallback;
import diaspora.galactic.GalacticCanvas.GalacticSelectionCallback;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.StealthyVolume;
import diaspora.galactic.object.Volume;
import diaspora.game.GameFactory;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;
import diaspora.properties.DiasporaProperties;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.MasterGainDialog;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The root window of the Diaspora game.
 */
public class GameGalacticFrame extends GalaxyFrame implements WizardStateListener {
    /**
     * Keys that link the Ctrl+= and Ctrl+- key strokes in the root pane's InputMap to their clock
     * actions in its ActionMap.
     */
    private static final String ACTION_CLOCK_SPEED_UP  = "Clock.SpeedUp";
    private static final String ACTION_CLOCK_SLOW_DOWN = "Clock.SlowDown";
    
    /**
     * Set once in init and read by every listener, menu action and generation callback below, so
     * none of them may run before init.
     */
    private DiasporaContext context;
    /**
     * Replaced with a new instance each time generatedCluster runs; the canvas is always given the
     * same model through setGalacticModel.
     */
    private GalacticModel galacticModel;
    /**
     * Created with the frame but only usable after init has called its init with the context.
     */
    private GalacticCanvas galacticCanvas = new GalacticCanvas();
    
    /**
     * Right-hand strip that the selection callback empties and refills with the actions of
     * whatever object is selected on the canvas.
     */
    private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
    /**
     * Top strip holding the slow, pause and speed clock buttons, the player faction's actions and,
     * while wizard mode is on, the wizard tool buttons.
     */
    private final JToolBar frameToolbar = new JToolBar(JToolBar.HORIZONTAL);

    /**
     * Built only when the build is wizard-capable; otherwise it stays null, and
     * wizardStateChanged, the only reader, is never registered as a listener.
     */
    private JButton wizardTools[];

    /**
     * Kept in step both ways: its item listener pushes the checked state into the wizard state,
     * and wizardStateChanged sets the check back from that state.
     */
    private final JMenuItem miWizardMode = new JCheckBoxMenuItem("Wizard Mode", false);
    
    /**
     * Created and packed on the first Master Gain request, then reused and simply reshown
     * afterwards.
     */
    private MasterGainDialog masterGainDialog; 
    
    /**
     * Static, so every frame shares one lock; initGeneration pauses the clock with it and
     * generatedCluster releases it once the cluster is restored.
     */
    private static final PauseLock generationLock = new PauseLock("loading");

    /** True when recover() found a window size in Preferences, which display() then keeps. */
    private boolean geometryRecovered;
    
    /**
     * Sets only the title and icon; all components, menus and listeners are added later by init.
     */
    public GameGalacticFrame() {
        super("Cluster");
        
        setIconImage(IconLoader.getImage("diaspora/icons/starfield.png"));
    }
    
    /**
     * Builds the whole window for the given context; the view mode is restored before the View
     * menu is made, and recover is called only after every component is added, so that its
     * fallback pack measures the full layout.
     */
    public void init(final DiasporaContext context) {
        this.context = context;
        if (context.isWizardMode())
            setTitle("Cluster (WIZARD)");

        // The canvas gets the context before its view mode or preferred size is touched.
        galacticCanvas.init(context);
        galacticCanvas.setPreferredSize(new Dimension(800, 400));
        // Before the View menu is built, so that its checked item is the restored mode.
        // Restores the view mode saved under AI integer key 55 on the player faction. The codes 1
        // to 5 must stay in step with the values written by the View menu listeners. The default
        // 0, or any value outside 1 to 5, leaves the canvas in its current mode.
        switch ((int) context.getFactionManager().getPlayerFaction().getAIIntegerValue(55, 0L)) {
        case 1:
            galacticCanvas.setViewMode(GalacticViewMode.Attitude);
            break;
            
        case 2:
            galacticCanvas.setViewMode(GalacticViewMode.Faction);
            break;
            
        case 3:
            galacticCanvas.setViewMode(GalacticViewMode.Alliance);
            break;
            
        case 4:
            galacticCanvas.setViewMode(GalacticViewMode.Remarkable);
            break;
            
        case 5:
            galacticCanvas.setViewMode(GalacticViewMode.Scanned);
            break;
        }
        
        // Regions used: NORTH for the clock toolbar, CENTER for the canvas, EAST for the selection
        // toolbar and SOUTH for the Centre button and version label.
        setLayout(new BorderLayout());
        
        JPanel buttonStrip = new JPanel(new FlowLayout());
        
        frameToolbar.setFloatable(false);
        
        // The clock controller supplies ready-made buttons, so this frame adds no handlers of its
        // own for them.
        JButton slowClock    = context.getClockController().createSlowButton();
        JButton speedClock   = context.getClockController().createSpeedButton();
        JButton pauseClock   = context.getClockController().createPauseButton();
        frameToolbar.add(slowClock);
        frameToolbar.add(pauseClock);
        frameToolbar.add(speedClock);
        frameToolbar.addSeparator();
        
        // Filled once from the player faction's actions at init; later changes to that list are
        // not reflected here.
        for (ToolAction action : context.getFactionManager().getPlayerFaction().getActions())
            frameToolbar.add(new JButton(action));
        
        add(frameToolbar, BorderLayout.NORTH);
        
        // Each menu and item is built in its own block so that local names such as jcbmi can be
        // reused without clashing.
        JMenuBar menuBar = new JMenuBar();
        {
            {
                JMenu mFile = new JMenu("File");
                mFile.setMnemonic('F');
                menuBar.add(mFile);
                
                {
                    JMenuItem mLoad = new JMenuItem("Load...");
                    mLoad.setMnemonic('L');
                    // Ctrl+L loads, Ctrl+S saves and Ctrl+A opens Save As; the Audio menu below
                    // shares the A mnemonic but not that accelerator.
                    mLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK));
                    mLoad.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                GameFactory.load(GameGalacticFrame.this, context);
                        }
                    });
                    mFile.add(mLoad);
                }
                
                mFile.addSeparator();
                
                {
                    JMenuItem mSave = new JMenuItem("Save");
                    mSave.setMnemonic('S');
                    mSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
                    mSave.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The false argument here and in Save As differs from the true passed
                            // by the exit path in the window listener.
                            GameFactory.save(GameGalacticFrame.this, context, false);
                        }
                    });
                    mFile.add(mSave);
                }
                
                {
                    JMenuItem mSaveAs = new JMenuItem("Save As...");
                    mSaveAs.setMnemonic('A');
                    mSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
                    mSaveAs.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            GameFactory.saveAs(GameGalacticFrame.this, context, false);
                        }
                    });
                    mFile.add(mSaveAs);
                }
            }
            
            {
                JMenu mAudio = new JMenu("Audio");
                mAudio.setMnemonic('A');
                menuBar.add(mAudio);

                {
                    JMenuItem mGain = new JMenuItem("Master Gain...");
                    mGain.setMnemonic('G');
                    mGain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
                    mGain.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The dialog is made lazily, so the first Ctrl+G pays the build and
                            // pack cost and later uses only make it visible again.
                            if (masterGainDialog == null) {
                                masterGainDialog = new MasterGainDialog(GameGalacticFrame.this, context);
                                masterGainDialog.pack();
                            }
                            masterGainDialog.setVisible(true);
                            masterGainDialog.requestFocusInWindow();
                        }
                    });
                    mAudio.add(mGain);
                }
            }
            
            {
                JMenu mView = new JMenu("View");
                mView.setMnemonic('V');
                menuBar.add(mView);
                
                {
                    // The group makes the five view items mutually exclusive, so checking one
                    // unchecks the one restored at startup.
                    ButtonGroup bgView = new ButtonGroup();

                    {
                        // Starts checked only if the canvas is already in this mode, which the
                        // switch above may have set from the saved value.
                        JMenuItem jcbmi = new JRadioButtonMenuItem("Attitude", galacticCanvas.getViewMode() == GalacticViewMode.Attitude);
                        jcbmi.setMnemonic('A');
                        jcbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK));
                        jcbmi.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                galacticCanvas.setViewMode(GalacticViewMode.Attitude);
                                // Stores 1, the code the switch in init maps back to Attitude;
                                // each item below stores its own code from 2 to 5 the same way.
                                context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 1L);
                            }
                        });
                        bgView.add(jcbmi);
                        mView.add(jcbmi);
                    }

                    {
                        JMenuItem jcbmi = new JRadioButtonMenuItem("Faction", galacticCanvas.getViewMode() == GalacticViewMode.Faction);
                        jcbmi.setMnemonic('F');
                        jcbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
                        jcbmi.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                galacticCanvas.setViewMode(GalacticViewMode.Faction);
                                context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 2L);
                            }
                        });
                        bgView.add(jcbmi);
                        mView.add(jcbmi);
                    }

                    {
                        JMenuItem jcbmi = new JRadioButtonMenuItem("Alliance", galacticCanvas.getViewMode() == GalacticViewMode.Alliance);
                        // Alliance uses mnemonic C and Ctrl+C, since A and Ctrl+A are already
                        // taken by Attitude's mnemonic and Save As.
                        jcbmi.setMnemonic('C');
                        jcbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
                        jcbmi.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                galacticCanvas.setViewMode(GalacticViewMode.Alliance);
                                context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 3L);
                            }
                        });
                        bgView.add(jcbmi);
                        mView.add(jcbmi);
                    }

                    {
                        JMenuItem jcbmi = new JRadioButtonMenuItem("Remarkable", galacticCanvas.getViewMode() == GalacticViewMode.Remarkable);
                        jcbmi.setMnemonic('R');
                        jcbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
                        jcbmi.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                galacticCanvas.setViewMode(GalacticViewMode.Remarkable);
                                context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 4L);
                            }
                        });
                        bgView.add(jcbmi);
                        mView.add(jcbmi);
                    }

                    {
                        JMenuItem jcbmi = new JRadioButtonMenuItem("Scanned", galacticCanvas.getViewMode() == GalacticViewMode.Scanned);
                        jcbmi.setMnemonic('N');
                        jcbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
                        jcbmi.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                galacticCanvas.setViewMode(GalacticViewMode.Scanned);
                                context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 5L);
                            }
                        });
                        bgView.add(jcbmi);
                        mView.add(jcbmi);
                    }
                }
            }
            
            {
                JMenu mGame = new JMenu("Game");
                mGame.setMnemonic('G');
                menuBar.add(mGame);
                
                {
                    // Ctrl+E opens the settings dialog, because Ctrl+S is already bound to Save.
                    JMenuItem mSettings = new JMenuItem("Settings...");
                    mSettings.setMnemonic('S');
                    mSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
                    mSettings.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            SettingsDialog dialog = new SettingsDialog(GameGalacticFrame.this, context);
                            dialog.pack();
                            dialog.setVisible(true);
                            // The build rate is read right after setVisible returns, so this
                            // relies on the dialog blocking until the user closes it; a canceled
                            // dialog leaves the build rate as it was.
                            if (! dialog.isCanceled()) {
                                context.getSettingsManager().setBuildRate(dialog.getBuildRate());
                            }
                        }
                    });
                    mGame.add(mSettings);
                }
            }
            
            // Everything in this block, including the listener registration and the wizard
            // buttons, exists only in wizard-capable builds.
            if (DiasporaProperties.isWizardCapable()) {
                // Registering here ties wizardStateChanged to the same condition that creates
                // wizardTools, so that method never sees a null array.
                context.getWizardState().addWizardStateListener(this);
                
                // The separator is added now, while the wizard buttons are appended after it only
                // when wizard mode turns on.
                frameToolbar.addSeparator();

                // One wizard tool: clicking it arms the canvas to take a single volume as its
                // target and then purge that volume's non-player fleets.
                wizardTools = new JButton[] {
                        new JButton(new ToolAction("\u2205", "Purge foreign fleets") {
                            // Fixed description text returned to the canvas by the callback
                            // installed in actionPerformed below.
                            private final String[] description = new String[] { "???" };
                            // An empty array, so clicking empty space offers this tool nothing to
                            // do; only objects can be targets.
                            private final GalacticPointAction[] pointActions = new GalacticPointAction[0];
                            private final GalacticObjectAction[] objectActions = new GalacticObjectAction[] {
                                new GalacticObjectAction() {
                                    public String getName() {
                                        return "Purge foreign fleets";
                                    }

                                    // Any mouse button is accepted, but only Volume objects count
                                    // as targets.
                                    public boolean isValidTarget(int mouseButton, GalacticObject object) {
                                        return object instanceof Volume;
                                    }

                                    // The purge needs no extra choice, so no parameter list is
                                    // offered and act receives whatever the canvas passes as
                                    // parameter.
                                    public List<Object> getParameters(int mouseButton, GalacticObject object) {
                                        return null;
                                    }

                                    // Ignores the point, button, parameter and clock, and acts
                                    // only on the target volume's solar model.
                                    public void act(Point2D.Double pointSelect, int mouseButton, GalacticObject object, Object parameter, DiasporaClock clock) {
                                        // Destroy all non-player fleets in this volume
                                        if (object instanceof Volume) {
                                            Volume volume = (Volume) object;
                                            
                                            // Purge the foreign fleets
                                            SolarModel solarModel = volume.getSolarModel();
                                            
                                            // The model's own lock is held for the whole sweep so
                                            // the fleet set cannot change while it is being
                                            // purged.
                                            ReentrantLock solarModelLock = solarModel.getLock();
                                            
                                            solarModelLock.lock();
                                            
                                            try {
                                                // The loop walks a copy of the fleet collection, not
                                                // the model's own, so destroying fleets cannot
                                                // disturb the iteration.
                                                Collection<Fleet> allFleets = new HashSet<Fleet>(solarModel.getFleets());
                                                for (Fleet fleet : allFleets) {
                                                    // Keeps every fleet whose faction is the player's
                                                    // and destroys all the others, whichever faction
                                                    // owns them.
                                                    if (! fleet.getFaction().isPlayerFaction()) {
                                                        fleet.destroy();
                                                    }
                                                }
                                            }
                                            finally {
                                                // Unlocking in finally releases the model even if a
                                                // destroy call throws.
                                                solarModelLock.unlock();
                                            }
                                        }
                                    }
                                }
                            };
                            
                            // Clicking the button does not purge anything itself; it installs this
                            // callback, and the canvas then runs the object action on the target
                            // the player picks.
                            public void actionPerformed(ActionEvent arg0) {
                                galacticCanvas.setActionParameterCallback(new ActionParameterCallback() {
                                    public Fleet getActionSource() {
                                        // No fleet is the source of this action, unlike the
                                        // callbacks installed by queryAction.
                                        return null;
                                    }

                                    public String[] getDescription() {
                                        return description;
                                    }

                                    public void cancel() {
                                        // Ignore
                                    }

                                    public GalacticObjectAction[] getObjectActions() {
                                        return objectActions;
                                    }

                                    public GalacticPointAction[] getPointActions() {
                                        return pointActions;
                                    }

                                    // No modifier flags are passed, unlike queryAction, which
                                    // forwards its caller's value.
                                    public int getModifiers() {
                                        return 0;
                                    }
                                });
                            }
                            
                        })
                };
                
                JMenu mWiz = new JMenu("Wizard");
                mWiz.setMnemonic('W');
                menuBar.add(mWiz);
                
                {
                    // The check starts from the context's wizard mode, the same value that set the
                    // WIZARD title at the top of init.
                    miWizardMode.setSelected(context.isWizardMode());
                    miWizardMode.setMnemonic('W');
                    miWizardMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));
                    miWizardMode.addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            // Checking or unchecking only changes the wizard state; the toolbar
                            // and title follow through wizardStateChanged once that state notifies
                            // its listeners.
                            context.getWizardState().setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        }
                    });
                    mWiz.add(miWizardMode);
                }
            }
        }
        
        setJMenuBar(menuBar);

        // WHEN_IN_FOCUSED_WINDOW makes the clock shortcuts work whichever component in this frame
        // has the focus.
        InputMap iMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap aMap = getRootPane().getActionMap();
        
        // Ctrl+= speeds the clock up and Ctrl+- below slows it down; both reach the same clock
        // controller that owns the toolbar buttons.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, ActionEvent.CTRL_MASK), ACTION_CLOCK_SPEED_UP);
        aMap.put(ACTION_CLOCK_SPEED_UP, new AbstractAction("SpeedUp") {
            public void actionPerformed(ActionEvent e) {
                context.getClockController().speedUp();
            }
        });

        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK), ACTION_CLOCK_SLOW_DOWN);
        aMap.put(ACTION_CLOCK_SLOW_DOWN, new AbstractAction("SlowDown") {
            public void actionPerformed(ActionEvent e) {
                context.getClockController().slowDown();
            }
        });

        JPanel southPanel = new JPanel(new BorderLayout());
        
        JPanel southButtons = new JPanel(new FlowLayout());
        
        // Recentres the canvas view without changing the zoom or the selection.
        JButton bRecenter = new JButton("Centre");
        bRecenter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                galacticCanvas.centreView();
            }
        });
        southButtons.add(bRecenter);
        
        southPanel.add(southButtons, BorderLayout.CENTER);
        
        // The version shown is read from DiasporaProperties, not from the context.
        JLabel jlVersion = new JLabel("Version " + DiasporaProperties.getVersion());
        southPanel.add(jlVersion, BorderLayout.EAST);
        
        add(southPanel, BorderLayout.SOUTH);
        
        // The canvas takes the CENTER region, so it gets all the space the three other regions
        // leave over.
        add(galacticCanvas, BorderLayout.CENTER);
        
        toolbar.setFloatable(false);
        
        add(toolbar, BorderLayout.EAST);

        // Used by the pack in recover when no saved size exists, and replaced by a screen-based
        // size in display on first show.
        setPreferredSize(new Dimension(800, 400));
        
        // Closing does nothing by default, so the window listener below alone decides whether the
        // game exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Answering No here, or closing this dialog, leaves the game running with no
                // further question.
                if (JOptionPane.showConfirmDialog(GameGalacticFrame.this, "Really exit the game?", "Confirm exit", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Ask for a save
                    int result = JOptionPane.showConfirmDialog(GameGalacticFrame.this, "Do you wish to save the current game before closing?",
                            "Game closing", JOptionPane.YES_NO_CANCEL_OPTION);
                    
                    // Yes saves with the true flag and leaves exiting to that save; No exits at
                    // once, so it needs no break; Cancel, or closing the dialog, which returns
                    // CLOSED_OPTION and matches no case, keeps the game open.
                    switch (result) {
                    case JOptionPane.YES_OPTION :
                        // Save the game
                        GameFactory.save(GameGalacticFrame.this, context, true);
                        break;

                    case JOptionPane.NO_OPTION:
                        // Exit the game
                        System.exit(0);
                        
                    case JOptionPane.CANCEL_OPTION:
                        // Cancel the exit
                        break;
                    }
                }
            }
        });
        
        
        // Called after every component is added, because its fallback pack sizes the frame from
        // the preferred sizes of the current contents.
        recover();
        
        // Each canvas selection rebuilds the right-hand toolbar from the selected object's
        // actions.
        galacticCanvas.setGalacticSelectionCallback(new GalacticSelectionCallback() {
            public void selected(GalacticObject selectedObject) {
                // Old buttons are removed first, so selecting nothing, or an object whose action
                // array is null, leaves the strip empty.
                toolbar.removeAll();
                
                if (selectedObject != null) {
                    ToolAction[] actions = selectedObject.getGalacticActions();
                    if (actions != null) {
                        for (ToolAction action : actions) {
                            toolbar.add(new JButton(action));
                        }
                    }
                }
                
                // Revalidate and repaint are needed because children changed on a container that
                // may already be on screen.
                toolbar.revalidate();
                toolbar.repaint();
            }
        });
    }

    /**
     * Installs the listeners that save the frame's geometry, then restores the saved size and
     * location, packing when no size was stored.
     */
    private final void recover() {
        // Registered before the restore below, so every later move or resize, including those
        // caused by setSize and setLocation here, calls persist.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent arg0) {
                persist();
            }

            public void componentMoved(ComponentEvent arg0) {
                persist();
            }

            public void componentShown(ComponentEvent arg0) {
            }

            public void componentHidden(ComponentEvent arg0) {
            }
        });

        addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent arg0) {
                persist();
            }
        });

        // Size and location are stored as encoded strings under the jframe.size and
        // jframe.location keys in this node.
        Preferences p = getUserPrefs();

        // A null result means there is no usable saved size; it also clears geometryRecovered, so
        // display will size the frame to the screen instead.
        Dimension d = (Dimension) Utilities.recoverEncodedObject(p, "jframe.size");

        geometryRecovered = (d != null);

        // Without a saved size, pack takes the 800 by 400 preferred size set in init.
        if (d != null)
            setSize(d);
        else
            pack();

        // The location is restored on its own; with none saved, the frame keeps its default
        // position.
        Point pt = (Point) Utilities.recoverEncodedObject(p, "jframe.location");

        if (pt != null)
            setLocation(pt);
    }

    /**
     * One Preferences node per package, so every instance of this frame reads and writes the same
     * stored geometry.
     */
    protected static Preferences getUserPrefs() {
        return (Preferences.userNodeForPackage(GameGalacticFrame.class));
    }

    /**
     * Writes both size and location on every event, so a plain move also rewrites the stored size
     * with its current value.
     */
    protected void persist() {
        Preferences p = getUserPrefs();

        p.put("jframe.size", Utilities.xmlEncode(getSize()));
        p.put("jframe.location", Utilities.xmlEncode(getLocation()));
    }

    /**
     * Hands the same model to the canvas, so the frame and the canvas always point at the same
     * GalacticModel.
     */
    public void setGalacticModel(GalacticModel model) {
        galacticModel = model;
        this.galacticCanvas.setGalacticModel(galacticModel);
    }
    
    public GalacticModel getGalacticModel() {
        return galacticModel;
    }

    /**
     * False only hides the frame. True keeps the geometry recover restored, or on a first run
     * sizes the frame to its screen, centres it and asks for a maximised window.
     */
    public void display(boolean b) {
        if (! b) {
            setVisible(false);
        }
        else if (geometryRecovered) {
            // The size and location recover() found in Preferences are kept.
            setVisible(true);
            
            toFront();
        }
        else {
            // The bounds of the screen that holds the frame, not of the whole virtual desktop.
            Rectangle r = getGraphicsConfiguration().getBounds();
            
            // Full width and nine tenths of the height, in integer arithmetic: on a 1920 by 1080
            // screen this gives 1920 by 972.
            setPreferredSize(new Dimension(r.width, r.height * 9 / 10));

            pack();
            setLocationRelativeTo(null);

            // The OR keeps any state bits already set and adds maximised in both directions on top
            // of the packed size.
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
            
            setVisible(true);
            
            toFront();
        }
    }

    /**
     * The key is unused; the configuration builds the new model, and the save data supplies
     * scanned, detected and sovereignty state keyed by system UID.
     */
    public void generatedCluster(GalaxyGeneratorKey key_, final GalaxyInitialConfiguration config_, final GalacticModelSaveData gmsd_) {
        // Posted to the event thread so the progress dialog is built and shown there, while the
        // heavy rebuild runs on the worker thread started inside.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Open a dialog to ask the user to wait a moment while we re-instantiate
                final GeneralProgressDialog dlg = new GeneralProgressDialog("Restoring cluster");
                
                // The rebuild runs off the event thread so the progress dialog can be shown and
                // painted while it works.
                new Thread() {
                    public void run() {
                        try {
                            // The new model is given to the frame and canvas before its init, so
                            // the canvas already points at it when redrawAll runs.
                            GalacticModel newGalacticModel = new GalacticModel();
                            setGalacticModel(newGalacticModel);
                            
                            newGalacticModel.init(context, config_);
                            
                            galacticCanvas.redrawAll();
                            
                            // Solar and rogue systems are looked up by UID, which is how the
                            // recovering managers resolve saved references.
                            Map<String, SolarModel> solarModels = newGalacticModel.getSolarModelsByUID();
                            Map rogueModels = newGalacticModel.getRogueSystemsByUID();
                            
                            // Each TreeMap is keyed by UID; a repeated UID keeps the last object
                            // put under it.
                            Map<String, Faction> factions = new TreeMap<String, Faction>();
                            Map<String, Fleet> allFleets = new TreeMap<String, Fleet>();
                            Map<String, Behaviour> behaviours = new TreeMap<String, Behaviour>();
                            Map<String, Service> services = new TreeMap<String, Service>();
                            
                            // Index all factions, their fleets, and their agents' behaviours and services by UID
                            for (Faction faction : context.getFactionManager().getFactions()) {
                                factions.put(faction.getUID(), faction);
                                
                                for (Fleet fleet : faction.getFleets()) {
                                    allFleets.put(fleet.getUID(), fleet);
                                }
                                
                                for (Agent agent : faction.getAgentsSet()) {
                                    for (Behaviour behaviour : agent.getBehaviours()) {
                                        behaviours.put(behaviour.getUID(), behaviour);
                                    }
                                    for (Service service : agent.getServices()) {
                                        services.put(service.getUID(), service);
                                    }
                                }
                            }
                            
                            // Bundles all the UID maps and the new model so every manager below
                            // resolves its saved references against the same objects.
                            RecoveryYellowPages yp = new RecoveryYellowPages(solarModels, rogueModels, factions, allFleets, behaviours, services, newGalacticModel);
                            
                            // Now recover the managers in turn
                            context.getAllianceManager().recover(yp, dlg);
                            context.getFactionManager().recover(yp, dlg);
                            context.getResourceZoneManager().recover(yp);
                            context.getStoryline().recover(yp);
                            
                            Map<String, Volume> volumes = newGalacticModel.getVolumesByUID();

                            // UIDs with no matching volume in the new model are skipped without
                            // error.
                            for (String sysUID : gmsd_.getScannedSystemUIDs()) {
                                Volume volume = volumes.get(sysUID);
                                if (volume != null) {
                                    volume.setPlayerScanned(true);
                                }
                            }
                            
                            // A detected flag is applied only to StealthyVolume instances; other
                            // volumes with a listed UID are left unchanged.
                            for (String sysUID : gmsd_.getDetectedSystemUIDs()) {
                                Volume volume = volumes.get(sysUID);
                                if (volume != null && volume instanceof StealthyVolume) {
                                    ((StealthyVolume) volume).setPlayerDetected(true);
                                }
                            }
                            
                            // Maps volume UID to a map from faction UID to a long; for example an
                            // entry whose volume and faction UIDs both resolve adds one
                            // SovereigntyClaim built from that long, while an unknown volume or
                            // faction skips that claim.
                            for (Entry<String, Map<String, Long>> entry : gmsd_.getSovereigntyClaims().entrySet()) {
                                Volume volume = volumes.get(entry.getKey());
                                if (volume != null) {
                                    SolarModel solarModel = volume.getSolarModel();
                                    for (Entry<String, Long> claimEntry : entry.getValue().entrySet()) {
                                        Faction faction = factions.get(claimEntry.getKey());
                                        if (faction != null) {
                                            solarModel.addSovereigntyClaim(faction, new SovereigntyClaim(claimEntry.getValue()));
                                        }
                                    }
                                }
                            }
                            
                            // Release the clock
                            context.getClock().release(generationLock);
                            
                            // Restore the player's saved viewpoint, if any
                            @SuppressWarnings("unchecked")
                            List<Double> aiDoubleList = context.getFactionManager().getPlayerFaction().getAIDoubleList(56);
                            // The saved viewpoint is applied only when exactly three values are
                            // stored; otherwise the canvas keeps its current viewpoint.
                            if (aiDoubleList != null && aiDoubleList.size() == 3) {
                                galacticCanvas.setViewpoint(aiDoubleList.get(0), aiDoubleList.get(1), aiDoubleList.get(2));
                            }
                        }
                        finally {
                            // In finally, so the dialog is destroyed even if any recovery step
                            // throws.
                            context.getClock().release(generationLock);
                            dlg.destroy();
                        }
                    }
                }.start();

                // The dialog is sized, centred and shown after the worker starts, so the rebuild
                // is already running as it appears.
                dlg.pack();
                dlg.setLocationRelativeTo(null);
                dlg.setVisible(true);
            }
        });
    }
    
    /**
     * Pauses the clock with the shared static lock for the length of the generation;
     * generatedCluster releases it when restoring ends.
     */
    public void initGeneration(GalaxyGeneratorKey key_) {
        context.getClock().pause(generationLock);
    }
    
    /**
     * May be called off the event thread, so the canvas update is posted to it; always returns
     * true.
     */
    public boolean generationProgress(GalaxyGeneratorKey key_, final int systems_, final int links_, final int rogue_, final int graphEdges_) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Which lines appear depends on the counters: any rogue count gives four lines,
                // else any links give three, else only systems; for example 40 systems with 0
                // links and 0 rogue shows just "40 systems".
                if (rogue_ > 0)
                    galacticCanvas.setModelProgress(new String[] { String.format("%d systems", systems_), String.format("%d links", links_), String.format("%d edges", graphEdges_), String.format("%d rogue", rogue_) });
                else if (links_ > 0)
                    galacticCanvas.setModelProgress(new String[] { String.format("%d systems", systems_), String.format("%d links", links_), String.format("%d edges", graphEdges_) });
                else
                    galacticCanvas.setModelProgress(new String[] { String.format("%d systems", systems_) });
            }
        });
        
        return true;
    }

    /**
     * Arms the canvas to choose a target for a fleet command; the canvas reads the fleet,
     * description, modifiers and the two action arrays from this callback.
     */
    public void queryAction(final Fleet fleet_, final String[] commandDescription_, final int modifiers_, final GalacticPointAction[] pointActions_, final GalacticObjectAction[] objectActions_) {
        galacticCanvas.setActionParameterCallback(new ActionParameterCallback() {
            public Fleet getActionSource() {
                return fleet_;
            }

            public String[] getDescription() {
                return commandDescription_;
            }

            // Cancel is a no-op, so the caller gets no notice when the player abandons the choice.
            public void cancel() {
                // Ignore
            }

            public GalacticObjectAction[] getObjectActions() {
                return objectActions_;
            }

            public GalacticPointAction[] getPointActions() {
                return pointActions_;
            }

            public int getModifiers() {
                return modifiers_;
            }
       });
    }

    /**
     * Shows and raises the frame before asking the canvas to find the object, so the located
     * object is visible.
     */
    public void locateSolar(SolarObject solarObject) {
        setVisible(true);
        toFront();
        
        galacticCanvas.locate(solarObject);
    }

    public void locateGalactic(GalacticObject galacticObject) {
        setVisible(true);
        toFront();
        
        galacticCanvas.locate(galacticObject);
    }
    
    private Component wrap(Component c, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(title));
        panel.add(c, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Runs on the event thread, since state changes may arrive from elsewhere; it adds or removes
     * the wizard buttons, syncs the menu check and sets the title.
     */
    public void wizardStateChanged(final boolean wizardState_) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (wizardState_) {
                    // On enabling, the buttons are appended after whatever the toolbar already
                    // holds, behind the wizard separator.
                    for (JButton button: wizardTools) {
                        frameToolbar.add(button);
                    }
                }
                else {
                    for (JButton button: wizardTools) {
                        frameToolbar.remove(button);
                    }
                }
                
                // Revalidate and repaint make the toolbar show the added or removed buttons at
                // once.
                frameToolbar.revalidate();
                frameToolbar.repaint();
                
                miWizardMode.setSelected(wizardState_);
                
                // The same titles as init uses, so the title always matches the current wizard
                // state.
                if (wizardState_)
                    setTitle("Cluster (WIZARD)");
                else
                    setTitle("Cluster");
            }
        });
    }

    /**
     * Both getters read live values from the canvas; the frame stores no view state of its own.
     */
    public Point2D getViewOrigin() {
        return galacticCanvas.getViewOrigin();
    }
    
    public double getZoomFactor() {
        return galacticCanvas.getZoomFactor();
    }
    
}
