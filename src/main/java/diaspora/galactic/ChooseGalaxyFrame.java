/*
 * Window for picking a generated star cluster, keeping a back-and-forward history of generator
 * keys. Each key is built from a seed and a system count, both edited in the spinner and seed
 * field. The key is handed to GalaxyGeneratorFactory.getInitialConfiguration with this frame as
 * the receiver. Progress arrives through generationProgress and the result through
 * generatedCluster. Both drop any key that is not the exact object last passed to initGeneration,
 * so the output of a superseded run is ignored. Selecting an object on the canvas fills the side
 * toolbar with that object's actions.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGeneratorFactory;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChooseGalaxyFrame extends GalaxyFrame {
	private GalacticModel galacticModel;
	private GalacticCanvas canvas = new GalacticCanvas();
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

	private int totalSolarSystems;
	private long seed;

	/**
	 * Keys of every cluster shown so far. currentConfiguration indexes into this list and
	 * maxConfiguration is its last index; both stay -1 until the first showGalaxy call.
	 */
	private List<GalaxyGeneratorKey> configurations = new ArrayList<GalaxyGeneratorKey>();
	/**
	 * Compared by reference, not by equals, so a new key with the same seed and count still counts
	 * as a different run.
	 */
	private GalaxyGeneratorKey currentKey = null;
	private int currentConfiguration = -1;
	private int maxConfiguration = -1;

	private DiasporaContext context;

	private static final int MIN_SYSTEMS = 512;
	private static final int DEFAULT_SYSTEMS = 1024;
	private static final int MAX_SYSTEMS = 65536;
	/**
	 * Up and down return null at the bounds, which stops the spinner there. setValue clamps
	 * numbers outside the range: typing 100 stores 512. It then fires a change event itself, so
	 * listeners and the editor hear of the clamp even when the stored value did not change. Values
	 * that are not numbers go to the superclass, which rejects them.
	 */
	private final SpinnerNumberModel systemNumberModel = new SpinnerNumberModel(DEFAULT_SYSTEMS, MIN_SYSTEMS, MAX_SYSTEMS, 1) {
		public Object getNextValue() {
			int current = ((Number) getValue()).intValue();

			if(current < MAX_SYSTEMS)
				return current + 1;

			return null;
		}

		public Object getPreviousValue() {
			int current = ((Number) getValue()).intValue();

			if(current > MIN_SYSTEMS)
				return current - 1;

			return null;
		}

		public void setValue(Object value) {
			if(value == null || !(value instanceof Number)) {
				super.setValue(value);
			} else {
				int val = ((Number) value).intValue();

				if(val < MIN_SYSTEMS) {
					super.setValue(MIN_SYSTEMS);
					fireStateChanged();
				} else if(val > MAX_SYSTEMS) {
					super.setValue(MAX_SYSTEMS);
					fireStateChanged();
				} else {
					super.setValue(value);
				}
			}
		}
	};
	private final JSpinner spSystems = new JSpinner(systemNumberModel);
	private final JTextField tfSeed = new JTextField(20);
	private final JButton first = new JButton("<<");
	private final JButton prev = new JButton("<");
	private final JButton next = new JButton(">");
	private final JButton last = new JButton(">>");

	/**
	 * Source of fresh seeds when stepping past the end of the history.
	 */
	private final Random random = new Random(System.currentTimeMillis());

	int x = 0;

	public ChooseGalaxyFrame() {
		super("Choose Cluster");

		setIconImage(IconLoader.getImage("diaspora/icons/starfield.png"));
	}

	private final Component wrap(Component c, String title) {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(c, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));

		return panel;
	}

	/**
	 * Must run before display. recover loads the saved system count, which the spinner is then set
	 * to.
	 */
	public void init(final DiasporaContext context) {
		this.context = context;
		canvas.init(context);

		recover();

		setLayout(new BorderLayout());


		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.PAGE_AXIS));

		JPanel labelPanel = new JPanel(new FlowLayout());

		// Set before the change listener is added, so this initial value does not trigger a
		// generation.
		spSystems.setValue(totalSolarSystems);
		// Saves the new count and replaces the current history slot with a key for the same seed.
		// It then regenerates and hides the solar frame. This needs currentConfiguration to be a
		// valid index, so a cluster must already be shown.
		spSystems.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				totalSolarSystems = systemNumberModel.getNumber().intValue();
				persist();

				GalaxyGeneratorKey key = new GalaxyGeneratorKey(1, seed, totalSolarSystems);

				configurations.set(currentConfiguration, key);
				GalaxyGeneratorFactory.getInitialConfiguration(ChooseGalaxyFrame.this, key);
				context.getFrameManager().getSolarFrame().setVisible(false);
			}
		});

		spSystems.setEditor(new SystemNumberEditor(spSystems));
		// Parses the seed when focus leaves. Invalid text such as "abc" keeps the previous seed
		// and writes it back into the field. Returning true means focus can always leave.
		tfSeed.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				try {
					seed = Long.parseLong(tfSeed.getText());
				} catch(NumberFormatException nfe) {
					/* Ignore */
				}

				tfSeed.setText(Long.toString(seed));
				return true;
			}
		});

		labelPanel.add(wrap(spSystems, "Systems"));
		labelPanel.add(wrap(tfSeed, "Seed"));
		controlPanel.add(labelPanel);

		// On Enter, the same parse runs, then the current history slot is regenerated with the new
		// seed.
		tfSeed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					seed = Long.parseLong(tfSeed.getText());
				} catch(NumberFormatException nfe) {
					/* Ignore */
				}

				tfSeed.setText(Long.toString(seed));

				GalaxyGeneratorKey key = new GalaxyGeneratorKey(1, seed, totalSolarSystems);

				configurations.set(currentConfiguration, key);
				GalaxyGeneratorFactory.getInitialConfiguration(ChooseGalaxyFrame.this, key);
				context.getFrameManager().getSolarFrame().setVisible(false);
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout());

		first.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showGalaxy(0);
			}
		});
		first.setToolTipText("first");
		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showGalaxy(currentConfiguration - 1);
			}
		});
		prev.setToolTipText("previous");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showGalaxy(currentConfiguration + 1);
			}
		});
		next.setToolTipText("next");
		// From the last entry this generates a new cluster; otherwise it jumps to the last stored
		// one.
		last.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(currentConfiguration == maxConfiguration) {
					showGalaxy(currentConfiguration + 1);
				} else {
					showGalaxy(maxConfiguration);
				}
			}
		});
		last.setToolTipText("last");

		buttonPanel.add(first);
		buttonPanel.add(prev);
		buttonPanel.add(next);
		buttonPanel.add(last);
		
		controlPanel.add(buttonPanel);

		add(controlPanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel(new FlowLayout());

		JButton centre = new JButton("Centre");
		centre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				canvas.centreView();
			}
		});

		bottomPanel.add(centre);
		add(bottomPanel, BorderLayout.SOUTH);

		add(canvas, BorderLayout.CENTER);

		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(800, 400));

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		// Rebuilds the toolbar from the selected object's actions, or empties it when nothing is
		// selected. Revalidate and repaint are needed for Swing to lay out and draw the changed
		// buttons.
		canvas.setGalacticSelectionCallback(new GalacticCanvas.GalacticSelectionCallback() {
			public void selected(GalacticObject object) {
				toolbar.removeAll();

				if(object != null) {
					for(ToolAction action : object.getGalacticActions()) {
						toolbar.add(new JButton(action));
					}
				}

				toolbar.revalidate();
				toolbar.repaint();
			}
		});
	}

	/**
	 * Only first and prev depend on the position. next and last stay enabled, because stepping
	 * past the end generates a new cluster.
	 */
	private final void checkButtons() {
		if(currentConfiguration > 0) {
			prev.setEnabled(true);
			first.setEnabled(true);
		} else {
			prev.setEnabled(false);
			first.setEnabled(false);
		}

		context.getFrameManager().getSolarFrame().setVisible(false);
	}

	/**
	 * An index inside the history reloads that stored key and copies its count and seed back into
	 * the controls. The index just past the end makes a new random key and appends it. Any other
	 * index is ignored. For example, with maxConfiguration 2, n = 3 appends a fourth key, while n
	 * = -1 does nothing.
	 */
	private final void showGalaxy(int n) {
		if(n < 0 || n > maxConfiguration) {
			if(n == maxConfiguration + 1) {
				/* generate again */
				this.seed = random.nextLong();

				GalaxyGeneratorKey key = new GalaxyGeneratorKey(1, seed, totalSolarSystems);

				GalaxyGeneratorFactory.getInitialConfiguration(ChooseGalaxyFrame.this, key);
				configurations.add(key);

				currentConfiguration = n;
				maxConfiguration = currentConfiguration;

				tfSeed.setText(Long.toString(seed));
			} else {
				/* bad request, ignore it */
			}
		} else {
			currentConfiguration = n;

			GalaxyGeneratorKey generator = configurations.get(currentConfiguration);

			GalaxyGeneratorFactory.getInitialConfiguration(this, generator);

			this.totalSolarSystems = generator.getTotalSolarSystems();
			this.seed = generator.getSeed();

			systemNumberModel.setValue(totalSolarSystems);
			tfSeed.setText(Long.toString(seed));
		}

		checkButtons();
	}

	public void setGalacticModel(GalacticModel model) {
		this.galacticModel = model;

		canvas.setGalacticModel(galacticModel);
	}

	public GalacticModel getGalacticModel() {
		return galacticModel;
	}

	/**
	 * Sizes the window to the screen width and 90% of its height, e.g. a 1080-pixel-high screen
	 * gives 972, then maximizes it. showGalaxy(0) on first display generates a cluster, since
	 * index 0 equals maxConfiguration + 1 while the history is empty. On later displays it reloads
	 * the first stored key.
	 */
	public void display(boolean display) {
		if(!display) {
			setVisible(false);
		} else {
			GraphicsConfiguration config = getGraphicsConfiguration();
			Rectangle bounds = config.getBounds();

			setPreferredSize(new Dimension(bounds.width, (9 * bounds.height / 10)));

			pack();
			setLocationRelativeTo(null);
			setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

			showGalaxy(0);

			setVisible(true);
			toFront();
		}
	}

	private final void recover() {
		// Clamps the saved value, so a stored 100000 becomes 65536 and a stored 10 becomes 512.
		totalSolarSystems = Math.min(MAX_SYSTEMS, Math.max(MIN_SYSTEMS, (int) getUserPrefs().getInt("new.totalSystems", DEFAULT_SYSTEMS)));
	}

	/**
	 * Preferences node for this class's package in the user tree; persist and recover share it.
	 */
	protected static Preferences getUserPrefs() {
		return Preferences.userNodeForPackage(ChooseGalaxyFrame.class);
	}

	protected void persist() {
		getUserPrefs().putInt("new.totalSystems", totalSolarSystems);
	}

	/**
	 * Records the key whose results are wanted and clears the canvas until the new model arrives.
	 */
	public void initGeneration(GalaxyGeneratorKey currentKey) {
		this.currentKey = currentKey;
		canvas.setGalacticModel(null);
	}

	public boolean generationProgress(
		final GalaxyGeneratorKey key,
		final int systems,
		final int links,
		final int rogue,
		final int graphEdges) {

		// Returns false for any key other than the latest one passed to initGeneration, and shows
		// no progress for it.
		if(key != currentKey)
			return false;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The labels grow with what has been counted so far: all four once rogue is
				// positive, three once links is positive, otherwise only the system count.
				if(rogue > 0) {
					canvas.setModelProgress(
						new String[] { String.format("%d systems", systems),
							String.format("%d links", links),
							String.format("%d edges", graphEdges),
							String.format("%d rogue", rogue) });
				} else if(links > 0) {
					canvas.setModelProgress(
						new String[] { String.format("%d systems", systems),
							String.format("%d links", links),
							String.format("%d edges", graphEdges) });
				} else {
					canvas.setModelProgress(
						new String[] { String.format("%d systems", systems) });
				}
			}
		});

		return true;
	}

	public void generatedCluster(GalaxyGeneratorKey key, final GalaxyInitialConfiguration config, final GalacticModelSaveData save) {
		// Results for a superseded key are discarded.
		if(key != currentKey)
			return;

		// The model is built, attached to the canvas, initialised from the configuration and
		// redrawn on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GalacticModel model = new GalacticModel();
				setGalacticModel(model);

				model.init(context, config);

				canvas.redrawAll();
			}
		});
	}

	public void queryAction(Fleet fleet,
		String[] instructions,
		int lengthUnits,
		GalacticPointAction[] pointActions,
		GalacticObjectAction[] objectActions) {
		/* do nothing */
	}

	public void locateSolar(SolarObject solarObject) {
		setVisible(true);
		toFront();

		canvas.locate(solarObject);
	}

	public void locateGalactic(GalacticObject galacticObject) {
		setVisible(true);
		toFront();

		canvas.locate(galacticObject);
	}

	public Point2D getViewOrigin() {
		return canvas.getViewOrigin();
	}

	public double getZoomFactor() {
		return canvas.getZoomFactor();
	}
}
