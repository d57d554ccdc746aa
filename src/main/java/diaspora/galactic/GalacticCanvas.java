/*
 * Renders a cluster map in Swing and turns mouse and key input into view changes, picks and
 * command targets. View state is an origin in cluster units plus a zoom in pixels per unit, held
 * in volatile fields; getViewTransform and toCluster convert between the two spaces. Painting and
 * picking share drawCluster: painting passes no selection bounds, while picking passes a small box
 * and collects what the volumes report inside it. Both hold BigLock while walking the model, and
 * so do command actions when they run.
 */
package diaspora.galactic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.Volume;
import diaspora.game.GameState;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Draws the cluster: the background image, then the links of every system, then the systems and
 * their labels; until the game starts, the starter systems are ringed. Dragging pans, the wheel
 * zooms round the pointer and a click picks what is under it; clicking again on the same spot
 * steps through what lies there (a system, then its fleets). While an
 * {@link ActionParameterCallback} is set, a click instead chooses the target of that command,
 * and a right click or Escape abandons it. Until a model is set, the progress lines of the
 * generation are shown.
 */
public class GalacticCanvas extends JComponent {
	/** A command waiting for the user to pick its target on the cluster map. */
	public interface ActionParameterCallback {
		/** Gets the fleet the command is for; null if none. */
		public Fleet getActionSource();

		/** Gets the lines shown on the canvas while the command waits. */
		public String[] getDescription();

		/** Called when the user abandons the command. */
		public void cancel();

		/**
		 * Actions offered for each object under the click; null offers none.
		 */
		public GalacticObjectAction[] getObjectActions();

		/**
		 * Actions on the clicked point itself, listed after the object actions; null offers none.
		 */
		public GalacticPointAction[] getPointActions();

		public int getModifiers();
	}

	/** Is told when the picked object changes. */
	public interface GalacticSelectionCallback {
		/** @param object the picked object, or null if none */
		public void selected(GalacticObject object);
	}

	/**
	 * Every method that changes the zoom clamps it to this range, in pixels per cluster unit.
	 */
	private static final double MIN_ZOOM = 0.00001;
	private static final double MAX_ZOOM = 0.05;
	/** The zoom locate moves to when the view is further out, where names show. */
	private static final double LOCATE_ZOOM = 0.0024;
	/**
	 * One wheel notch multiplies or divides the zoom by this.
	 */
	private static final double WHEEL_STEP = 1.25;
	private static final long REPAINT_MILLIS = 1000;
	/** Room left round the view for labels and links that start outside it, in pixels. */
	private static final int LABEL_MARGIN = 400;
	/** Links can be long; their systems are drawn this far outside the view, in cluster units. */
	private static final double LINK_MARGIN = 1000000.0;
	/** The ring round a starter system, in pixels. */
	private static final double STARTER_RING_RADIUS = 7.0;

	private static final Color PROGRESS_COLOR = new Color(0.4f, 1.0f, 1.0f, 0.8f);
	private static final Color DESCRIPTION_COLOR = new Color(0.9f, 0.9f, 0.9f, 0.9f);
	private static final Color COMMAND_COLOR = new Color(1.0f, 1.0f, 0.4f, 0.9f);
	private static final Color SELECTION_COLOR = new Color(1.0f, 1.0f, 1.0f, 0.7f);

	/**
	 * Null until init. While it is null, clicks are ignored and the starter rings and descriptions
	 * are skipped.
	 */
	private DiasporaContext context;
	private volatile GalacticModel galacticModel;
	/**
	 * Never null: the setter swaps null for an empty array.
	 */
	private volatile String[] modelProgress = new String[0];
	private volatile GalacticViewMode viewMode = GalacticViewMode.Attitude;
	private volatile GalacticObject selected;
	private volatile ActionParameterCallback actionParameterCallback;
	private GalacticSelectionCallback selectionCallback;

	private volatile double originX = 0.0;
	private volatile double originY = 0.0;
	private volatile double zoomFactor = 0.0003;
	/** False until the view has been placed on the current model. */
	private volatile boolean viewSet = false;

	/**
	 * Path of the cached background image; the image is reloaded only when the model names another
	 * path.
	 */
	private String backgroundPath;
	private Image backgroundImage;

	/**
	 * Touched only by the mouse listener on the event thread: the press point, which moves along
	 * as panning proceeds, and whether the press has turned into a drag.
	 */
	private Point dragStart;
	private boolean dragged;

	public GalacticCanvas() {
		setOpaque(true);
		setBackground(Color.BLACK);
		setFocusable(true);

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				dragStart = e.getPoint();
				dragged = false;
			}

			public void mouseDragged(MouseEvent e) {
				if(dragStart == null)
					return;

				int dx = e.getX() - dragStart.x;
				int dy = e.getY() - dragStart.y;

				// A press counts as a drag only once the pointer has moved more than 3 pixels in
				// total (|dx| + |dy|), so a slightly shaky click still picks. After that, every
				// move pans.
				if(dragged || Math.abs(dx) + Math.abs(dy) > 3) {
					dragged = true;
					// Pixel deltas become cluster units by dividing by the zoom: 30 pixels at zoom
					// 0.0003 moves the origin 100000 units, opposite to the pointer, so the map
					// follows it.
					originX -= dx / zoomFactor;
					originY -= dy / zoomFactor;
					// Moving the anchor makes each event add only its own delta.
					dragStart = e.getPoint();
					// Panning marks the view as placed, so a later redraw does not re-centre away
					// from the user's position.
					viewSet = true;
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				boolean wasDragged = dragged;

				dragStart = null;
				dragged = false;

				if(!wasDragged)
					clicked(e);
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				// The factor is 1.25 to the power of minus the rotation. One notch toward the user
				// gives 0.8 and zooms out; one notch away gives 1.25 and zooms in. Fractional
				// rotations from precise wheels give factors in between.
				zoomAround(e.getX(), e.getY(), Math.pow(WHEEL_STEP, -e.getPreciseWheelRotation()));
			}
		};

		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);

		// Bound in the focused-window map, so Escape abandons a waiting command even when another
		// component of the window has focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelCommand");
		getActionMap().put("cancelCommand", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		});
	}

	/**
	 * The canvas repaints itself once a second while showing, so that changes in the game show.
	 */
	public void init(DiasporaContext context) {
		this.context = context;

		final Runnable repaint = new Runnable() {
			public void run() {
				repaint();
			}
		};

		// The repaint is posted to the event thread, where the repaint manager expects it.
		context.getRendererExecutorService().scheduleAtFixedRate(new Runnable() {
			public void run() {
				// Skipped while hidden, so a canvas that is off screen posts no work to the event
				// thread.
				if(isShowing())
					SwingUtilities.invokeLater(repaint);
			}
		}, REPAINT_MILLIS, REPAINT_MILLIS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shows another model, or the generation progress when null. The pick and any pending command
	 * are dropped, and the view is centred on the model, now if it is complete or else at the
	 * redraw that follows its init.
	 */
	public void setGalacticModel(GalacticModel galacticModel) {
		this.galacticModel = galacticModel;
		this.viewSet = false;
		// Progress lines from the previous generation are dropped, so a null model shows nothing
		// until new progress arrives.
		this.modelProgress = new String[0];

		// Goes through cancelAction, so a waiting command is told it was abandoned rather than
		// silently dropped.
		cancelAction();
		setSelected(null);
		redrawAll();
	}

	public void setModelProgress(String[] modelProgress) {
		this.modelProgress = (modelProgress == null) ? new String[0] : modelProgress;
		repaint();
	}

	/**
	 * Redraws after the model has changed; the first redraw of a complete model centres it.
	 */
	public void redrawAll() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GalacticModel model = galacticModel;

				// Only the first redraw after a model change centres, and only once the model has
				// volumes; later redraws keep the user's pan and zoom.
				if(!viewSet && model != null && !model.getVolumes().isEmpty())
					centreView();

				repaint();
			}
		});
	}

	/**
	 * Fits the whole cluster into the view.
	 */
	public void centreView() {
		GalacticModel model = galacticModel;

		if(model == null || model.getVolumes().isEmpty())
			return;

		// Not laid out yet: the first paint centres instead.
		if(getWidth() <= 0 || getHeight() <= 0)
			return;

		Rectangle2D bounds = model.getBounds();
		int width = getWidth();
		int height = getHeight();
		// These are the zooms that would fit each axis. Taking the max with 1.0 keeps a zero-width
		// cluster from dividing by zero; such a cluster then gets a zoom clamped to MAX_ZOOM.
		double zoomX = width / Math.max(bounds.getWidth(), 1.0);
		double zoomY = height / Math.max(bounds.getHeight(), 1.0);

		originX = bounds.getCenterX();
		originY = bounds.getCenterY();
		// The 0.9 leaves a tenth of the view free: a cluster 3000000 units wide fits 900 pixels at
		// 0.0003 and is shown at 0.00027.
		zoomFactor = clampZoom(0.9 * Math.min(zoomX, zoomY));
		viewSet = true;
		repaint();
	}

	public void setViewpoint(double x, double y, double zoomFactor) {
		this.originX = x;
		this.originY = y;
		this.zoomFactor = clampZoom(zoomFactor);
		this.viewSet = true;
		repaint();
	}

	/**
	 * The cluster point at the centre of the view.
	 */
	public Point2D getViewOrigin() {
		return new Point2D.Double(originX, originY);
	}

	/**
	 * Pixels per cluster unit.
	 */
	public double getZoomFactor() {
		return zoomFactor;
	}

	public GalacticViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(GalacticViewMode viewMode) {
		this.viewMode = viewMode;
		repaint();
	}

	public void setGalacticSelectionCallback(GalacticSelectionCallback selectionCallback) {
		this.selectionCallback = selectionCallback;
	}

	/**
	 * Waits for the user to pick the target of a command; a pending command is cancelled first.
	 */
	public void setActionParameterCallback(ActionParameterCallback callback) {
		cancelAction();
		actionParameterCallback = callback;
		repaint();
	}

	private void cancelAction() {
		ActionParameterCallback callback = actionParameterCallback;
		actionParameterCallback = null;

		if(callback != null) {
			callback.cancel();
			repaint();
		}
	}

	/**
	 * Centres the view on the system holding the object, and picks that system.
	 */
	public void locate(SolarObject solarObject) {
		SolarModel solarModel = solarObject.getSolarModel();

		// An object with no solar model, or with one not yet placed in a volume, leaves the view
		// unchanged.
		if(solarModel != null && solarModel.getVolume() != null)
			locate(solarModel.getVolume());
	}

	/**
	 * Centres the view on the object, zooming in far enough for names to show, and picks it.
	 */
	public void locate(GalacticObject galacticObject) {
		AffineTransform at = galacticObject.getGalacticPositionalTransform();

		originX = at.getTranslateX();
		originY = at.getTranslateY();
		// The zoom only ever rises here: 0.0003 becomes 0.0024, while a view already at 0.01 keeps
		// 0.01.
		zoomFactor = Math.max(zoomFactor, LOCATE_ZOOM);
		viewSet = true;

		setSelected(galacticObject);
		repaint();
	}

	private void setSelected(final GalacticObject object) {
		selected = object;

		// On the event thread, the callback is told at once. From other threads the notice is
		// posted, and it is skipped if another pick has replaced this one by then, so listeners
		// never end on a stale selection.
		if(SwingUtilities.isEventDispatchThread()) {
			if(selectionCallback != null)
				selectionCallback.selected(object);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(selectionCallback != null && selected == object)
						selectionCallback.selected(object);
				}
			});
		}

		repaint();
	}

	private static double clampZoom(double zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/**
	 * Zooms by the factor keeping the cluster point under (x, y) in place.
	 */
	private void zoomAround(int x, int y, double factor) {
		// Keeps the cluster point under the pointer fixed. At zoom 0.001, 100 pixels right of
		// centre is origin + 100000; after zooming by 1.25, the same pixel is origin + 80000, so
		// the origin moves 20000 to the right. Working after clampZoom keeps this exact even when
		// the clamp cuts the factor.
		Point2D.Double before = toCluster(x, y);
		zoomFactor = clampZoom(zoomFactor * factor);
		Point2D.Double after = toCluster(x, y);

		originX += before.x - after.x;
		originY += before.y - after.y;
		viewSet = true;
		repaint();
	}

	private AffineTransform getViewTransform() {
		// The device point is the component centre + zoom × (cluster point − origin). The steps
		// apply to points in reverse order of listing, so the translate by −origin acts first.
		AffineTransform at = AffineTransform.getTranslateInstance(getWidth() / 2.0, getHeight() / 2.0);
		at.scale(zoomFactor, zoomFactor);
		at.translate(-originX, -originY);
		return at;
	}

	private Point2D.Double toCluster(int x, int y) {
		// The inverse of getViewTransform, computed directly.
		return new Point2D.Double(originX + (x - getWidth() / 2.0) / zoomFactor, originY + (y - getHeight() / 2.0) / zoomFactor);
	}

	/**
	 * The volumes whose position lies in the view widened by the margin, in cluster units.
	 */
	private List<Volume> getVolumesInView(GalacticModel model, double margin) {
		// Half the view in cluster units, plus the margin. A volume is kept when its position lies
		// inside that box, however large the volume is.
		double halfWidth = getWidth() / 2.0 / zoomFactor + margin;
		double halfHeight = getHeight() / 2.0 / zoomFactor + margin;
		List<Volume> result = new ArrayList<Volume>();

		for(Volume volume : model.getVolumes()) {
			if(Math.abs(volume.getX() - originX) <= halfWidth && Math.abs(volume.getY() - originY) <= halfHeight)
				result.add(volume);
		}

		return result;
	}

	protected void paintComponent(Graphics graphics) {
		// Drawing on a copy keeps the transform, hint and font changes from reaching the graphics
		// that Swing passes to other components; the copy is disposed in the finally.
		Graphics2D g = (Graphics2D) graphics.create();

		try {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());

			GalacticModel model = galacticModel;

			// An empty model also counts as not set, and shows the progress lines.
			if(model == null || model.getVolumes().isEmpty()) {
				drawProgress(g);
				return;
			}

			// Covers the case where centreView returned early because the component had no size
			// yet.
			if(!viewSet)
				centreView();

			drawBackgroundImage(g, model);

			g.setFont(getFont());
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// Saved so the descriptions can be drawn in pixel coordinates after the cluster.
			AffineTransform deviceTransform = g.getTransform();
			g.transform(getViewTransform());

			// Held while the volumes and the selection are drawn; the command actions in
			// createItem take the same lock before they run.
			ReentrantLock lock = BigLock.getLock();
			lock.lock();

			try {
				drawCluster(g, model, null, new ArrayList<GalacticObject>());
				drawSelection(g);
			} finally {
				lock.unlock();
			}

			g.setTransform(deviceTransform);
			drawDescriptions(g);
		} finally {
			g.dispose();
		}
	}

	private void drawCluster(Graphics2D g, GalacticModel model, Rectangle selectionBounds, List<GalacticObject> hits) {
		GalacticViewMode mode = viewMode;
		GalacticObject current = selected;

		// Null bounds means a real paint: backgrounds and starter rings are drawn only then, and
		// picking skips them.
		if(selectionBounds == null) {
			// Backgrounds use the wide LINK_MARGIN, so a link from a system far outside the view
			// is still drawn where it crosses the view.
			for(Volume volume : getVolumesInView(model, LINK_MARGIN)) {
				volume.drawGalacticBackground(g, zoomFactor, mode);
			}

			drawStarterSystems(g, model);
		}

		// The pixel margin becomes cluster units: at zoom 0.0003, 400 pixels is about 1333333
		// units.
		for(Volume volume : getVolumesInView(model, LABEL_MARGIN / zoomFactor)) {
			volume.drawGalacticForeground(g, zoomFactor, selectionBounds, hits, mode, current);
		}
	}

	/**
	 * Until the game starts, rings the systems the player may start from, in the player's colour.
	 */
	private void drawStarterSystems(Graphics2D g, GalacticModel model) {
		if(context == null || context.getGameStatusManager().getGameState() == GameState.ACTIVE)
			return;

		// 7 pixels on screen at any zoom, since the graphics is already scaled by the zoom.
		double r = STARTER_RING_RADIUS / zoomFactor;
		// The labels drawn next use the stroke found here for their boxes.
		Stroke originalStroke = g.getStroke();

		// A width of 1/zoom units draws as one pixel after scaling.
		g.setStroke(SolarCanvas.getStroke((float) (1.0 / zoomFactor)));
		g.setColor(context.getFactionManager().getPlayerFaction().getFactionColours().getPrimaryColor());

		for(Volume volume : getVolumesInView(model, r)) {
			if(volume.getSolarModel().isStarterSystem())
				g.draw(new Ellipse2D.Double(volume.getX() - r, volume.getY() - r, 2 * r, 2 * r));
		}

		g.setStroke(originalStroke);
	}

	/**
	 * Rings the picked object when it is not drawn boxed by its volume (a fleet, say).
	 */
	private void drawSelection(Graphics2D g) {
		GalacticObject current = selected;

		if(current == null || current instanceof Volume || current.isDestroyed())
			return;

		AffineTransform at = current.getGalacticPositionalTransform();
		// A 10-pixel ring with a 1.5-pixel line at any zoom.
		double r = 10 / zoomFactor;

		g.setStroke(SolarCanvas.getStroke((float) (1.5 / zoomFactor)));
		g.setColor(SELECTION_COLOR);
		g.draw(new Ellipse2D.Double(at.getTranslateX() - r, at.getTranslateY() - r, 2 * r, 2 * r));
	}

	private void drawBackgroundImage(Graphics2D g, GalacticModel model) {
		String path = model.getBackground();

		if(path == null)
			return;

		// Loaded once per path; redraws with the same path reuse the image.
		if(!path.equals(backgroundPath)) {
			backgroundPath = path;
			backgroundImage = IconLoader.getImage(path);
		}

		Image image = backgroundImage;

		// A width or height of zero or less means the image is not ready. Passing this component
		// as observer lets it repaint once more of the image is loaded.
		if(image == null || image.getWidth(this) <= 0 || image.getHeight(this) <= 0)
			return;

		// Scaled to cover the whole canvas, keeping its proportions.
		double scale = Math.max(getWidth() / (double) image.getWidth(this), getHeight() / (double) image.getHeight(this));
		// Taking the larger ratio covers the canvas and crops the overflow: a 500×500 image on a
		// 1000×600 canvas scales by 2 to 1000×1000 and is drawn from y = −200.
		int width = (int) Math.ceil(image.getWidth(this) * scale);
		int height = (int) Math.ceil(image.getHeight(this) * scale);

		g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
	}

	private void drawProgress(Graphics2D g) {
		String[] lines = modelProgress;
		FontMetrics metrics = g.getFontMetrics(getFont());
		// The top baseline of a block of lines centred vertically: half the free height, plus one
		// ascent.
		int y = (getHeight() - lines.length * metrics.getHeight()) / 2 + metrics.getAscent();

		g.setFont(getFont());
		g.setColor(PROGRESS_COLOR);

		for(String line : lines) {
			g.drawString(line, (getWidth() - metrics.stringWidth(line)) / 2, y);
			y += metrics.getHeight();
		}
	}

	/**
	 * The description of the picked object at the top left, and the waiting command at the
	 * bottom left.
	 */
	private void drawDescriptions(Graphics2D g) {
		FontMetrics metrics = g.getFontMetrics(getFont());
		GalacticObject current = selected;

		if(current != null && context != null) {
			String[] description = current.getDescription(context.getGameStatusManager().getGameState());

			if(description != null) {
				int y = metrics.getAscent() + 4;

				g.setColor(DESCRIPTION_COLOR);

				for(String line : description) {
					// Null lines are left blank but still advance y, so the lines after them keep
					// their positions.
					if(line != null)
						g.drawString(line, 6, y);

					y += metrics.getHeight();
				}
			}
		}

		ActionParameterCallback callback = actionParameterCallback;

		if(callback != null) {
			List<String> lines = new ArrayList<String>();

			if(callback.getDescription() != null)
				Collections.addAll(lines, callback.getDescription());

			lines.add("(right click or Escape to cancel)");

			// Chosen so the last line's descent ends 6 pixels above the bottom. With 3 lines of
			// height 15, descent 4 and a height of 600, the baselines are 560, 575 and 590.
			int y = getHeight() - 6 - (lines.size() - 1) * metrics.getHeight() - metrics.getDescent();

			g.setColor(COMMAND_COLOR);

			for(String line : lines) {
				g.drawString(line, 6, y);
				y += metrics.getHeight();
			}
		}
	}

	/**
	 * Everything drawn under the device point (x, y), in drawing order.
	 */
	private List<GalacticObject> pick(int x, int y) {
		List<GalacticObject> hits = new ArrayList<GalacticObject>();
		GalacticModel model = galacticModel;

		if(model == null)
			return hits;

		// Picking reuses the drawing code on a throwaway 1×1 image, so hits come from the same
		// geometry that was painted.
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		try {
			g.setFont(getFont());
			g.transform(getViewTransform());

			ReentrantLock lock = BigLock.getLock();
			lock.lock();

			try {
				// A 7×7 box from x − 3 to x + 3 around the clicked pixel.
				drawCluster(g, model, new Rectangle(x - 3, y - 3, 7, 7), hits);
			} finally {
				lock.unlock();
			}
		} finally {
			g.dispose();
		}

		List<GalacticObject> distinct = new ArrayList<GalacticObject>();

		// An object reported more than once is kept at its first position, which preserves drawing
		// order for the step-through in clicked.
		for(GalacticObject hit : hits) {
			if(!distinct.contains(hit))
				distinct.add(hit);
		}

		return distinct;
	}

	private void clicked(MouseEvent e) {
		// Ignored before init, or while no model is shown.
		if(galacticModel == null || context == null)
			return;

		ActionParameterCallback callback = actionParameterCallback;

		// A right click abandons a waiting command; without one, it picks like any other click.
		if(callback != null && SwingUtilities.isRightMouseButton(e)) {
			cancelAction();
			return;
		}

		List<GalacticObject> hits = pick(e.getX(), e.getY());

		if(callback == null) {
			// Clicking what is already picked steps on to the next thing drawn there.
			GalacticObject current = selected;
			// Stepping wraps. With hits [A, B, C], a pick of B moves to C and a pick of C goes
			// back to A; a pick not among them starts at A, and an empty spot clears the pick.
			int index = hits.indexOf(current);

			if(hits.isEmpty())
				setSelected(null);
			else if(index >= 0)
				setSelected(hits.get((index + 1) % hits.size()));
			else
				setSelected(hits.get(0));

			return;
		}

		Point2D.Double location = toCluster(e.getX(), e.getY());
		// Passed to every action, so an action can judge a target by the click count.
		int clicks = e.getClickCount();
		JPopupMenu menu = new JPopupMenu();

		if(callback.getObjectActions() != null) {
			for(GalacticObject hit : hits) {
				for(GalacticObjectAction action : callback.getObjectActions()) {
					if(action.isValidTarget(clicks, hit)) {
						// Each parameter gets its own menu item; an action with no parameters gets
						// one item for the bare target.
						List<Object> parameters = action.getParameters(clicks, hit);

						if(parameters == null || parameters.isEmpty()) {
							menu.add(createItem(action, null, action.getName() + " " + hit.getGalacticPickName(), location, clicks, hit, null));
						} else {
							for(Object parameter : parameters) {
								menu.add(createItem(action, null, action.getName() + " " + hit.getGalacticPickName() + " (" + parameter + ")", location, clicks, hit, parameter));
							}
						}
					}
				}
			}
		}

		if(callback.getPointActions() != null) {
			for(GalacticPointAction action : callback.getPointActions()) {
				if(action.isValid())
					menu.add(createItem(null, action, action.getName(), location, clicks, null, null));
			}
		}

		// A single choice runs at once without a menu; no choices leave the command waiting for
		// another click.
		if(menu.getComponentCount() == 1)
			((JMenuItem) menu.getComponent(0)).doClick(0);
		else if(menu.getComponentCount() > 1)
			menu.show(this, e.getX(), e.getY());
	}

	/**
	 * Makes a menu item that performs one of the two actions and ends the pending command.
	 */
	private JMenuItem createItem(final GalacticObjectAction objectAction, final GalacticPointAction pointAction, String text,
		final Point2D.Double location, final int clicks, final GalacticObject target, final Object parameter) {
		JMenuItem item = new JMenuItem(text);

		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the field directly, not through cancelAction, ends the command without
				// calling its cancel().
				actionParameterCallback = null;

				// The action runs under BigLock, as painting and picking do, with the location and
				// click count captured when the menu was built.
				ReentrantLock lock = BigLock.getLock();
				lock.lock();

				try {
					if(objectAction != null)
						objectAction.act(location, clicks, target, parameter, context.getClock());
					else
						pointAction.act(location, clicks, context.getClock());
				} finally {
					lock.unlock();
				}

				repaint();
			}
		});

		return item;
	}
}
