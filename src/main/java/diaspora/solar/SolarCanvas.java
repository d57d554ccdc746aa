/*
 * Renders a SolarModel in Swing under the game's BigLock and turns mouse and key input into
 * panning, zooming, picking and fleet commands. Painting and picking share drawSystem. Painting
 * passes no hit area, while pick repeats the same draw onto a 1×1 image with a small rectangle
 * round the cursor and keeps the last object that reports a hit. The view is held in
 * magnifyFactor, originX and originY, and the view transform puts the origin at the canvas centre.
 * A fixed-rate task on the context's renderer executor drives the frames, so init must run before
 * the canvas is shown or animation does not start.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.solar.action.SolarAction;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.LabelProperties;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.time.DiasporaClock;
import diaspora.time.TimeUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Draws one {@link SolarModel} as it stands at the game clock's time: the system's background,
 * its stars, planets, moons, fields and links, and the fleets present, then the labels on top.
 * The view zooms with the mouse wheel, pans by dragging and can track an object. A click picks an
 * object; while an {@link ActionParameterCallback} is set, a click instead chooses the target of
 * a fleet command.
 */
public class SolarCanvas extends JComponent
{
	/** The colour of object labels. */
	public static final Color FONT_COLOR = new Color(0.4f, 1.0f, 1.0f, 0.8f);

	private static final Color BACKGROUND_COLOR = Color.BLACK;
	private static final Color SELECTION_COLOR = new Color(255, 255, 0, 160);
	private static final Color DESCRIPTION_COLOR = new Color(255, 255, 255, 200);
	/**
	 * One wheel notch multiplies or divides the scale by 1.25, for example 0.02 to 0.025, and
	 * clampZoom keeps the result between MIN_ZOOM and MAX_ZOOM.
	 */
	private static final double ZOOM_STEP = 1.25;
	private static final double MIN_ZOOM = 1e-6;
	private static final double MAX_ZOOM = 1e3;
	/** Real-time milliseconds between two frames while the canvas is shown. */
	private static final long FRAME_MILLIS = 40;

	/**
	 * Holds one stroke per width, keyed by the boxed float, so equal widths reuse one BasicStroke.
	 */
	private static final Map<Float, Stroke> STROKES = new ConcurrentHashMap<Float, Stroke>();

	/** Orders objects so that the deepest are drawn first and the shallowest on top. */
	private static final Comparator<SolarObject> DEPTH_ORDER = new Comparator<SolarObject>()
	{
		public int compare(SolarObject o1, SolarObject o2)
		{
			return Integer.compare(o2.getDrawDepth(), o1.getDrawDepth());
		}
	};

	/** A fleet command waiting for the user to pick its target on the canvas. */
	public interface ActionParameterCallback
	{
		/** Gets the fleet the command is for; <code>null</code> if none. */
		public Fleet getActionSource();

		/** Gets the lines shown on the canvas while the command waits. */
		public String[] getDescription();

		/** Called when the user abandons the command. */
		public void cancel();

		public SolarObjectAction[] getObjectActions();

		public SolarPointAction[] getPointActions();

		public int getModifiers();
	}

	/** Is told when the picked object changes. */
	public interface SolarSelectionCallback
	{
		/** @param object the picked object, or <code>null</code> if none */
		public void selected(SolarObject object);
	}

	private DiasporaContext context;
	private SolarModel solarModel;
	private SolarObject selected;
	/**
	 * While set, drawSystem recentres the view on this object at every draw and pick.
	 */
	private SolarObject tracked;
	/**
	 * While non-null, a left click opens command choices instead of picking.
	 */
	private ActionParameterCallback actionParameterCallback;
	private SolarSelectionCallback selectionCallback;

	/** Pixels per solar unit. */
	private double magnifyFactor = 0.02;
	/** The solar-space point shown at the centre of the canvas. */
	private double originX = 0;
	private double originY = 0;

	/**
	 * Non-null exactly while the repaint task is scheduled; setAnimated uses it to avoid
	 * scheduling twice.
	 */
	private ScheduledFuture<?> frameFuture;

	/**
	 * Gets a {@link BasicStroke} of the given width; strokes are shared, one per width.
	 */
	public static Stroke getStroke(float width)
	{
		Stroke stroke = STROKES.get(width);
		if (stroke == null)
		{
			stroke = new BasicStroke(width);
			STROKES.put(width, stroke);
		}
		return stroke;
	}

	public SolarCanvas()
	{
		setOpaque(true);
		setFocusable(true);
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));

		// A single adapter is registered as mouse, motion and wheel listener, so all three share
		// dragStart.
		MouseAdapter mouse = new MouseAdapter()
		{
			private Point2D.Double dragStart;

			public void mousePressed(MouseEvent e)
			{
				requestFocusInWindow();
				dragStart = new Point2D.Double(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e)
			{
				if (dragStart != null)
				{
					// Dragging ends tracking; otherwise drawSystem would snap the view back to the
					// tracked object.
					tracked = null;
					// The pixel movement is divided by the scale to give solar units, and
					// subtracted so the content follows the cursor. A 10-pixel drag right at 0.02
					// lowers originX by 500.
					originX -= (e.getX() - dragStart.x) / magnifyFactor;
					originY -= (e.getY() - dragStart.y) / magnifyFactor;
					// The start is reset after each step so that every event applies only the
					// movement since the last one.
					dragStart = new Point2D.Double(e.getX(), e.getY());
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				dragStart = null;
			}

			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					cancelAction();
				}
				else if (SwingUtilities.isLeftMouseButton(e))
				{
					clicked(e);
				}
			}

			public void mouseWheelMoved(MouseWheelEvent e)
			{
				// A negative rotation zooms in by ZOOM_STEP and any other value zooms out, about
				// the cursor.
				zoom(e.getWheelRotation() < 0 ? ZOOM_STEP : 1/ZOOM_STEP, e.getX(), e.getY());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);

		// WHEN_IN_FOCUSED_WINDOW makes Escape cancel a pending command even when another component
		// in the window has focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
		getActionMap().put("cancelAction", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelAction();
			}
		});

		// Frames are drawn only while the canvas is on screen.
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Only changes in showing state start or stop animation, keeping one repaint task
				// while the canvas is visible.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
				{
					setAnimated(isShowing());
				}
			}
		});
	}

	public void init(DiasporaContext context)
	{
		this.context = context;
	}

	private void setAnimated(boolean animated)
	{
		// Without a context no task is scheduled, and nothing is retried until the showing state
		// changes again.
		if (animated && frameFuture == null && context != null)
		{
			frameFuture = context.getRendererExecutorService().scheduleAtFixedRate(new Runnable()
			{
				public void run()
				{
					repaint();
				}
			}, 0, FRAME_MILLIS, TimeUnit.MILLISECONDS);
		}
		else if (!animated && frameFuture != null)
		{
			// cancel(false) lets a repaint request already running finish.
			frameFuture.cancel(false);
			frameFuture = null;
		}
	}

	public SolarModel getSolarModel()
	{
		return solarModel;
	}

	/**
	 * Shows another system, centred and zoomed so that all of it fits; the pick, the tracking and
	 * any pending command are dropped.
	 */
	public void setSolarModel(SolarModel solarModel)
	{
		// Setting the same model again skips the reset and only repaints.
		if (this.solarModel != solarModel)
		{
			// The pending command is cancelled while the old model is still in place, before the
			// pick and tracking are cleared.
			cancelAction();
			this.solarModel = solarModel;
			tracked = null;
			setSelected(null);
			originX = 0;
			originY = 0;
			if (solarModel != null)
			{
				fitView();
			}
		}
		repaint();
	}

	/** Zooms so that the system's farthest object, or field, is on screen. */
	private void fitView()
	{
		long time = context.getClock().getTimeInMillans();
		double extent = 0;
		// Resource fields count by their orbital radius and every other object by its current
		// distance from the solar origin.
		for (SolarObject object : solarModel.getSystemObjects())
		{
			if (object instanceof OrbitalResourceField)
			{
				extent = Math.max(extent, ((OrbitalResourceField)object).getOrbitalConfiguration().getOrbitalRadius());
			}
			else
			{
				Point2D.Double p = getPosition(object, time);
				extent = Math.max(extent, Math.sqrt(p.x*p.x + p.y*p.y));
			}
		}
		// Before layout the size is taken as 800 by 600, so the smaller side of that, 600, is
		// used.
		int size = Math.min(getWidth() > 0 ? getWidth() : 800, getHeight() > 0 ? getHeight() : 600);
		if (extent > 0)
		{
			// The divisor 2.2 rather than 2 leaves a margin. With an extent of 10000 and a size of
			// 600, the factor is about 0.0273 and the farthest object lands 273 pixels from the
			// centre. A zero extent keeps the old zoom.
			magnifyFactor = clampZoom(size / (2.2 * extent));
		}
	}

	public void setSolarSelectionCallback(SolarSelectionCallback selectionCallback)
	{
		this.selectionCallback = selectionCallback;
	}

	/** Keeps <code>object</code> at the centre of the view until the user pans or picks another. */
	public void watch(SolarObject object)
	{
		tracked = object;
		repaint();
	}

	public SolarObject getSelected()
	{
		return selected;
	}

	/** Picks <code>object</code> and tells the selection callback. */
	public void setSelected(SolarObject object)
	{
		// The previous object is unpicked first, so at most one object has its picked flag set.
		if (selected != null)
		{
			selected.setPicked(false);
		}
		selected = object;
		if (selected != null)
		{
			selected.setPicked(true);
		}
		// The callback is told even when the pick is cleared to null or the same object is picked
		// again.
		if (selectionCallback != null)
		{
			selectionCallback.selected(selected);
		}
		repaint();
	}

	/** Waits for the user to pick the target of a command; a pending command is cancelled first. */
	public void setActionParameterCallback(ActionParameterCallback callback)
	{
		// The old command's cancel runs before the new callback replaces it.
		cancelAction();
		actionParameterCallback = callback;
		repaint();
	}

	private void cancelAction()
	{
		// The field is cleared before cancel runs, so a cancel that sets a new callback through
		// setActionParameterCallback does not have it erased afterwards.
		ActionParameterCallback callback = actionParameterCallback;
		actionParameterCallback = null;
		if (callback != null)
		{
			callback.cancel();
			repaint();
		}
	}

	public double getMagnifyFactor()
	{
		return magnifyFactor;
	}

	private static double clampZoom(double zoom)
	{
		return Math.min(MAX_ZOOM, Math.max(MIN_ZOOM, zoom));
	}

	/** Zooms by <code>factor</code>, keeping the solar point under (x, y) in place. */
	private void zoom(double factor, int x, int y)
	{
		// The anchor is taken with the old scale, and the new origin is solved so that toSolar(x,
		// y) still gives the anchor. Worked case: width 800, origin 0, x 600, zoom from 0.02 to
		// 0.025: the anchor is 200/0.02 = 10000 and the new originX is 10000 - 200/0.025 = 2000.
		Point2D.Double anchor = toSolar(x, y);
		magnifyFactor = clampZoom(magnifyFactor * factor);
		// While tracking, the origin is left alone because drawSystem recentres on the tracked
		// object, so the zoom is about the canvas centre instead.
		if (tracked == null)
		{
			originX = anchor.x - (x - getWidth()/2d) / magnifyFactor;
			originY = anchor.y - (y - getHeight()/2d) / magnifyFactor;
		}
		repaint();
	}

	private Point2D.Double toSolar(int x, int y)
	{
		return new Point2D.Double(originX + (x - getWidth()/2d) / magnifyFactor,
			originY + (y - getHeight()/2d) / magnifyFactor);
	}

	/**
	 * Maps a solar point p to centre + (p - origin) × magnifyFactor, the inverse of toSolar.
	 */
	private AffineTransform getViewTransform()
	{
		AffineTransform transform = AffineTransform.getTranslateInstance(getWidth()/2d, getHeight()/2d);
		transform.scale(magnifyFactor, magnifyFactor);
		transform.translate(-originX, -originY);
		return transform;
	}

	private static Point2D.Double getPosition(SolarObject object, long time)
	{
		// An object's position is where its positional transform sends the solar origin at that
		// time.
		Point2D.Double p = new Point2D.Double(0, 0);
		object.getPositionalTransform(time).transform(p, p);
		return p;
	}

	/** Gets the objects to draw, deepest first: fleets show only where the player can see them. */
	private List<SolarObject> getDrawnObjects()
	{
		// A copy is sorted, so the model's own list keeps its insertion order.
		List<SolarObject> objects = new ArrayList<SolarObject>(solarModel.getSystemObjects());
		// Fleets are visible in wizard mode or when the system's volume is monitored by the
		// player. Always-visible fleets show regardless, and destroyed fleets never show.
		boolean seen = context.isWizardMode()
			|| (solarModel.getVolume() != null && solarModel.getVolume().isPlayerMonitored());
		for (Fleet fleet : solarModel.getFleets())
		{
			if (!fleet.isDestroyed() && (seen || fleet.isAlwaysVisible()))
			{
				objects.add(fleet);
			}
		}
		Collections.sort(objects, DEPTH_ORDER);
		return objects;
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		// A child Graphics is created so that the transform and hint changes do not reach the
		// graphics Swing passed in; it is disposed in the finally block.
		Graphics2D g = (Graphics2D)graphics.create();
		try
		{
			g.setColor(BACKGROUND_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (solarModel == null || context == null)
			{
				return;
			}
			Image background = IconLoader.getImage(solarModel.getBackground());
			// An image whose width is not yet known reports a non-positive width and is skipped
			// for this frame.
			if (background != null && background.getWidth(null) > 0)
			{
				g.drawImage(background, 0, 0, getWidth(), getHeight(), null);
			}
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The model is read under the same global lock that command actions take in
			// createItem.
			ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try
			{
				drawSystem(g, null);
				drawDescription(g);
			}
			finally
			{
				lock.unlock();
			}
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Draws the system onto <code>g</code> and returns the topmost object hit by
	 * <code>hitArea</code>, if one is given.
	 */
	private SolarObject drawSystem(Graphics2D g, Rectangle hitArea)
	{
		long time = context.getClock().getTimeInMillans();
		long now = System.currentTimeMillis();
		// The origin follows the tracked object only while it is alive and still in this system;
		// otherwise the last origin stays.
		if (tracked != null && !tracked.isDestroyed() && tracked.getSolarModel() == solarModel)
		{
			Point2D.Double p = getPosition(tracked, time);
			originX = p.x;
			originY = p.y;
		}
		Rectangle clip = new Rectangle(0, 0, getWidth(), getHeight());
		FontMetrics metrics = g.getFontMetrics(getFont());
		List<LabelProperties> labels = new ArrayList<LabelProperties>();
		Rectangle2D.Double bounds = new Rectangle2D.Double();
		// The view is concatenated onto whatever transform the target graphics already has, so one
		// routine serves the screen and the 1×1 pick image alike.
		AffineTransform deviceTransform = g.getTransform();
		AffineTransform view = new AffineTransform(deviceTransform);
		view.concatenate(getViewTransform());

		SolarObject hit = null;
		for (SolarObject object : getDrawnObjects())
		{
			// The transform is reset before each object because drawSelf may leave it changed.
			g.setTransform(view);
			if (object.drawSelf(g, time, now, magnifyFactor, hitArea, clip, metrics, labels, bounds))
			{
				// Later objects overwrite earlier hits, and because objects are drawn deepest
				// first, the topmost hit object is returned.
				hit = object;
			}
		}
		g.setTransform(view);
		// Labels collected from all objects are drawn after every body so they stay on top.
		for (LabelProperties label : labels)
		{
			label.drawSelf(g);
		}
		g.setTransform(view);
		if (selected != null && !selected.isDestroyed() && selected.getSolarModel() == solarModel)
		{
			Point2D.Double p = getPosition(selected, time);
			// A radius of 12/magnifyFactor solar units is always 12 screen pixels, and the stroke
			// is always 1.5 pixels, whatever the zoom.
			double r = 12 / magnifyFactor;
			g.setStroke(getStroke((float)(1.5 / magnifyFactor)));
			g.setColor(SELECTION_COLOR);
			g.draw(new Ellipse2D.Double(p.x - r, p.y - r, 2*r, 2*r));
		}
		// The device transform is restored so that drawDescription draws in plain pixels.
		g.setTransform(deviceTransform);
		return hit;
	}

	/**
	 * Draws the picked object's description top left, the game time and clock rate top right and
	 * the lines of a pending command bottom left.
	 */
	private void drawDescription(Graphics2D g)
	{
		g.setColor(DESCRIPTION_COLOR);
		FontMetrics metrics = g.getFontMetrics(getFont());
		if (selected != null && !selected.isDestroyed() && selected.getSolarModel() == solarModel)
		{
			drawLines(g, metrics, selected.getDescription(context.getGameStatusManager().getGameState()), metrics.getAscent() + 4);
		}
		DiasporaClock clock = context.getClock();
		// The time string is right-aligned with a 6-pixel margin, on the same baseline as the
		// description's first line.
		String time = TimeUtil.timeToString(clock.getTimeInMillans()) + (clock.isPaused() ? " (paused)" : " x" + clock.getRate());
		g.drawString(time, getWidth() - 6 - metrics.stringWidth(time), metrics.getAscent() + 4);
		ActionParameterCallback callback = actionParameterCallback;
		if (callback != null && callback.getDescription() != null)
		{
			String[] lines = callback.getDescription();
			// The first baseline is placed so that the last line's descent ends 6 pixels above the
			// bottom. With 3 lines, a line height of 15, a descent of 3 and a height of 600, the
			// baselines are 561, 576 and 591.
			drawLines(g, metrics, lines, getHeight() - 6 - metrics.getDescent() - (lines.length - 1) * metrics.getHeight());
		}
	}

	private static void drawLines(Graphics2D g, FontMetrics metrics, String[] lines, int y)
	{
		if (lines != null)
		{
			for (String line : lines)
			{
				if (line != null)
				{
					g.drawString(line, 6, y);
				}
				// A null line still advances y, so the lines after it keep their positions.
				y += metrics.getHeight();
			}
		}
	}

	/** Finds the topmost drawn object under the device point (x, y). */
	private SolarObject pick(int x, int y)
	{
		// Picking draws into a throwaway 1×1 image; only the hit results matter, not the pixels.
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setFont(getFont());
			// The clip is set to the canvas size so that objects cull against the same area as on
			// screen.
			g.setClip(0, 0, getWidth(), getHeight());
			ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try
			{
				// The hit area is a 7×7 box centred on the click, from x-3 to x+3.
				return drawSystem(g, new Rectangle(x - 3, y - 3, 7, 7));
			}
			finally
			{
				lock.unlock();
			}
		}
		finally
		{
			g.dispose();
		}
	}

	private void clicked(MouseEvent e)
	{
		if (solarModel == null || context == null)
		{
			return;
		}
		SolarObject hit = pick(e.getX(), e.getY());
		ActionParameterCallback callback = actionParameterCallback;
		if (callback == null)
		{
			// With no pending command, a click picks what lies under it, or clears the pick on
			// empty space.
			setSelected(hit);
			return;
		}
		Point2D.Double location = toSolar(e.getX(), e.getY());
		// The click count goes to the actions, which may treat a double click differently from a
		// single one.
		int clicks = e.getClickCount();
		JPopupMenu menu = new JPopupMenu();
		if (hit != null && callback.getObjectActions() != null)
		{
			for (SolarObjectAction action : callback.getObjectActions())
			{
				if (action.isValidTarget(clicks, hit))
				{
					List<Object> parameters = action.getParameters(clicks, hit);
					// An action without parameters gets one plain item; otherwise there is one
					// item per parameter, each labelled with that parameter.
					if (parameters == null || parameters.isEmpty())
					{
						menu.add(createItem(action, action.getName() + " " + hit.getName(), location, clicks, hit, null));
					}
					else
					{
						for (Object parameter : parameters)
						{
							menu.add(createItem(action, action.getName() + " " + hit.getName() + " (" + parameter + ")", location, clicks, hit, parameter));
						}
					}
				}
			}
		}
		if (callback.getPointActions() != null)
		{
			for (SolarPointAction action : callback.getPointActions())
			{
				if (action.isValid())
				{
					menu.add(createItem(action, action.getName(), location, clicks, null, null));
				}
			}
		}
		// A single choice runs at once without a menu. With no choice nothing happens and the
		// command stays pending.
		if (menu.getComponentCount() == 1)
		{
			((JMenuItem)menu.getComponent(0)).doClick(0);
		}
		else if (menu.getComponentCount() > 1)
		{
			menu.show(this, e.getX(), e.getY());
		}
	}

	/** Makes a menu item that performs the action and ends the pending command. */
	private JMenuItem createItem(final SolarAction action, String text, final Point2D.Double location, final int clicks,
		final SolarObject target, final Object parameter)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The command is cleared before acting, so it ends without its cancel being
				// called, and the action runs under the global lock because it changes game state.
				actionParameterCallback = null;
				ReentrantLock lock = BigLock.getLock();
				lock.lock();
				try
				{
					// Every item is built from either a SolarObjectAction or a SolarPointAction,
					// so the else branch casts to the point kind.
					if (action instanceof SolarObjectAction)
					{
						((SolarObjectAction)action).act(location, clicks, target, parameter, context.getClock());
					}
					else
					{
						((SolarPointAction)action).act(location, clicks, context.getClock());
					}
				}
				finally
				{
					lock.unlock();
				}
				repaint();
			}
		});
		return item;
	}
}
