/*
 * Builds and drives the system window around one SolarCanvas. init must run once before use: it
 * wires the canvas to the context and adds the clock buttons and the start button on top. It also
 * adds a side toolbar that is rebuilt from the picked object's actions on each selection.
 * setSolarModel moves the name listener and the watched flag from the old system to the new one,
 * so this frame marks at most one system as watched, and refreshes the title and start button.
 * watch, select and queryAction let other code show an object or ask the user for a command
 * target.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.game.GameState;
import diaspora.game.InitialFleetSize;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The system view window: a {@link SolarCanvas} showing one system, the picked object's actions
 * down the side and the clock controls on top. Before the game starts it also offers to start the
 * game in the shown system when that is a starter system.
 */
public class SolarFrame extends JFrame
{
	private final SolarCanvas canvas = new SolarCanvas();
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	private final JToolBar frameToolbar = new JToolBar(JToolBar.HORIZONTAL);
	private DiasporaContext context;
	private SolarModel solarModel;
	/**
	 * Stays null until init runs, which is why updateStartAction checks it.
	 */
	private Action startAction;

	/** Keeps the title in step with the shown system's name. */
	private final SolarModelListener nameListener = new SolarModelAdapter()
	{
		public void nameChanged(SolarModel model, String newName)
		{
			// SolarModel.setName calls listeners on the caller's thread, so the title update is
			// posted to the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateTitle();
				}
			});
		}
	};

	public SolarFrame()
	{
		super("System");
		setIconImage(IconLoader.getImage("diaspora/icons/starfield.png"));
		// Closing only hides the frame, so the same window and canvas are reused later.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public void init(final DiasporaContext context)
	{
		this.context = context;
		canvas.init(context);
		canvas.setPreferredSize(new Dimension(800, 600));

		setLayout(new BorderLayout());
		frameToolbar.setFloatable(false);
		frameToolbar.add(context.getClockController().createSlowButton());
		frameToolbar.add(context.getClockController().createPauseButton());
		frameToolbar.add(context.getClockController().createSpeedButton());
		frameToolbar.addSeparator();

		startAction = new AbstractAction("Start here")
		{
			public void actionPerformed(ActionEvent e)
			{
				startGame();
			}
		};
		startAction.putValue(Action.SHORT_DESCRIPTION, "begin the game in this system");
		frameToolbar.add(new JButton(startAction));
		add(frameToolbar, BorderLayout.NORTH);

		add(canvas, BorderLayout.CENTER);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		canvas.setSolarSelectionCallback(new SolarCanvas.SolarSelectionCallback()
		{
			public void selected(SolarObject object)
			{
				// The toolbar is emptied even when the pick is cleared, then revalidated so the
				// layout takes up the new buttons.
				toolbar.removeAll();
				if (object != null)
				{
					ToolAction[] actions = object.getSolarActions();
					if (actions != null)
					{
						for (ToolAction action : actions)
						{
							toolbar.add(new JButton(action));
						}
					}
				}
				toolbar.revalidate();
				toolbar.repaint();
			}
		});
		// This call is made here because the constructor ran before startAction existed.
		updateStartAction();
		pack();
	}

	/** Shows <code>solarModel</code> in this window; the frame is not made visible. */
	public void setSolarModel(SolarModel solarModel)
	{
		// With the same model, listeners and the watched flag are left as they are, but the title
		// and start action are still refreshed, since the game state may have changed.
		if (this.solarModel != solarModel)
		{
			if (this.solarModel != null)
			{
				this.solarModel.removeSolarModelListener(nameListener);
				// The old system is unwatched before the switch, so its listeners see it leave the
				// view.
				this.solarModel.setWatched(false);
			}
			this.solarModel = solarModel;
			if (solarModel != null)
			{
				solarModel.addSolarModelListener(nameListener);
				solarModel.setWatched(true);
			}
			canvas.setSolarModel(solarModel);
		}
		updateTitle();
		updateStartAction();
	}

	public SolarModel getSolarModel()
	{
		return solarModel;
	}

	/** Shows the object's system and keeps the object in the centre of the view. */
	public void watch(SolarObject object)
	{
		if (object == null)
		{
			return;
		}
		// The system is set before canvas.watch because canvas.setSolarModel clears tracking; the
		// reverse order would lose it.
		setSolarModel(object.getSolarModel());
		setVisible(true);
		toFront();
		canvas.watch(object);
	}

	/** Shows the object's system and picks the object. */
	public void select(SolarObject object)
	{
		if (object == null)
		{
			return;
		}
		// As in watch, the system is set first because canvas.setSolarModel clears the pick.
		setSolarModel(object.getSolarModel());
		setVisible(true);
		toFront();
		canvas.setSelected(object);
	}

	/**
	 * Lets the user pick the target of a command for <code>fleet</code> on the canvas; a right
	 * click or Escape abandons it.
	 */
	public void queryAction(final Fleet fleet, final String[] description, final int modifiers,
		final SolarPointAction[] pointActions, final SolarObjectAction[] objectActions)
	{
		canvas.setActionParameterCallback(new SolarCanvas.ActionParameterCallback()
		{
			public Fleet getActionSource()
			{
				return fleet;
			}

			public String[] getDescription()
			{
				return description;
			}

			// Abandoning only clears the canvas's pending command; nothing else is undone here.
			public void cancel()
			{
			}

			public SolarObjectAction[] getObjectActions()
			{
				return objectActions;
			}

			public SolarPointAction[] getPointActions()
			{
				return pointActions;
			}

			public int getModifiers()
			{
				return modifiers;
			}
		});
	}

	private void updateTitle()
	{
		setTitle(solarModel == null ? "System" : "System " + solarModel.getName());
	}

	/** The game can be started only from a starter system, and only before it has started. */
	private void updateStartAction()
	{
		if (startAction != null)
		{
			// The start button requires a shown starter system and a game state other than ACTIVE.
			boolean enabled = solarModel != null && solarModel.isStarterSystem()
				&& context.getGameStatusManager().getGameState() != GameState.ACTIVE;
			startAction.setEnabled(enabled);
		}
	}

	/**
	 * Opens the "Approaching system..." dialog, which sets the game up in the shown system and
	 * closes itself when done.
	 */
	private void startGame()
	{
		InitialFleetSize size = (InitialFleetSize)JOptionPane.showInputDialog(this,
			"Initial fleet size:", "Start here", JOptionPane.QUESTION_MESSAGE, null,
			InitialFleetSize.values(), InitialFleetSize.Adequate);
		// Closing or cancelling the size dialog returns null and nothing is generated.
		if (size == null)
		{
			return;
		}
		// The starting fleets are generated before the initialization dialog opens for the shown
		// system.
		HumanGroupStaticData.generateStartingFleets(context, size);
		NewGameInitializationDialog dialog = new NewGameInitializationDialog(null, context, solarModel);
		dialog.pack();
		// The dialog's worker hides this window at once; the tree lock keeps it from doing so mid-placement.
		synchronized (getTreeLock())
		{
			dialog.setLocationRelativeTo(this);
		}
		dialog.setVisible(true);
		dialog.dispose();
		// Run again afterwards so that the button reflects the game state the dialog left.
		updateStartAction();
	}
}
