package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.destructable.Destructable;
import diaspora.game.GameState;
import diaspora.solar.Pickable;
import diaspora.solar.SolarModel;
import diaspora.uid.Identifiable;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Base class for a {@link SolarObject} that is positioned in a {@link SolarModel}.
 */
public abstract class SolarObject implements Commandable, Destructable, Pickable, Identifiable, Comparable<SolarObject>
{
	/**
	 * Collections.emptySet is immutable and shared, so callers of getRemarks cannot add to it.
	 */
	private static final Set<String> EMPTY_REMARKS = Collections.emptySet();
	
	/** The unique ID of this {@link SolarObject}. */
	protected final String uid;
	
	/** The {@link SolarObject}'s type. */
	protected final SolarObjectType type;
	
	/** The {@link DiasporaContext} in which this {@link SolarObject} is used. */
	protected DiasporaContext context;
	
	/** The {@link SolarObject}'s preferred magnification factor. */
	protected double preferredMagnifyFactor;
	
	/** The {@link SolarObject}'s name, as it is to be displayed. */
	protected String name;
	
	/**
	 * The magnify factor on the canvas from which on the object's name is displayed.
	 */
	protected double displayNameZoomFactor;
	
	/** Defines the order in which this {@link SolarObject} will be drawn. */
	protected int drawDepth;
	
	/** The draw depth as defined in the constructor. */
	protected int standardDrawDepth;
	
	/** The {@link SolarModel} to which this {@link SolarObject} belongs. */
	protected SolarModel solarModel;
	
	/** The {@link SolarObject}'s x-position, relative to the center of its {@link SolarModel}. */
	protected double x = 0;
	
	/** The {@link SolarObject}'s y-position, relative to the center of its {@link SolarModel}. */
	protected double y = 0;
	
	/** The angle at which the {@link SolarObject}'s graphical representations is currently rotated. */
	protected double angle;
	
	/** A {@link ToolAction} that when executed locates this {@link SolarObject} in the galaxy frame. */
	protected ToolAction locateAction;
	
	/** A {@link ToolAction} that when executed starts tracking this {@link SolarObject} in the solar frame. */
	protected ToolAction trackAction;
	
	/** Whether this {@link Destructable}'s destroy method has been called yet. */
	protected boolean destroyed = false;
	
	/** The last {@link System#currentTimeMillis()} at which {@link #drawSelf(Graphics2D, long, long, double, Rectangle, Rectangle, FontMetrics, List, java.awt.geom.Rectangle2D.Double)} was called for this {@link SolarObject}. */
	protected long lastDrawnMillis = 0;
	
	/** Whether this {@link SolarObject} is picked. */
	protected boolean selected = false;
	
	/**
	 * Constructs a new {@link SolarObject}. Note that the {@link SolarModel} is not a constructor
	 * parameter; it is assigned through {@link #setSolarModel(SolarModel)}.
	 * @param type
	 * 		The {@link SolarObject}'s type.
	 * @param uid
	 * 		A unique id for this {@link SolarObject}.
	 * @param name
	 * 		The {@link SolarObject}'s name.
	 * @param standardDrawDepth
	 * 		A value indicating at which layer the {@link SolarObject} is to be drawn.
	 * @param displayNameZoomFactor
	 * 		The magnification factor on the canvas from which on the object's name is displayed.
	 * @param preferredMagnifyFactor
	 * 		The {@link SolarObject}'s preferred magnify factor.
	 * @param x
	 * 		The {@link SolarObject}'s x-position, relative to the center of its {@link SolarModel}.
	 * @param y
	 * 		The {@link SolarObject}'s y-position, relative to the center of its {@link SolarModel}.
	 * @param angle
	 * 		The angle at which the {@link SolarObject} is rotated.
	 */
	public SolarObject(SolarObjectType type, String uid, String name, int standardDrawDepth, 
		double displayNameZoomFactor, double preferredMagnifyFactor, double x, double y, double angle)
	{
		this.type = type;
		this.uid = uid;
		this.name = name;
		this.standardDrawDepth = standardDrawDepth;
		// Both start equal. setDrawDepth may change drawDepth while standardDrawDepth keeps the
		// constructor value.
		this.drawDepth = standardDrawDepth;
		this.displayNameZoomFactor = displayNameZoomFactor;
		this.preferredMagnifyFactor = preferredMagnifyFactor;		
		this.x = x;
		this.y = y;
		this.angle = angle;
	}
	
	/** Returns the {@link SolarObject}'s unique id. */
	public String getUID()
	{
		return uid;
	}

	/** Initializes the {@link SolarObject}. */
	public void init(final DiasporaContext context)
	{
		this.context = context;
		// The tooltip text is fixed to the name at init, so later renames are not reflected.
		// getName may be overridden, so any subclass state it reads must be ready by now.
		locateAction = new ToolAction(getIcon("diaspora/icons/dias_arrow_in.png"), "locate "+getName())
		{
			public void actionPerformed(ActionEvent evt)
			{
				SolarObject.this.context.getFrameManager().getGalaxyFrame().locateSolar(SolarObject.this);
			}
		};
		
		trackAction = new ToolAction(getIcon("diaspora/icons/dias_eye.png"), "track "+getName())
		{
			public void actionPerformed(ActionEvent evt)
			{
				SolarObject.this.context.getFrameManager().getSolarFrame().watch(SolarObject.this);
			}
		};
	}
	
	/** Assigns the {@link SolarModel} to which <code>this</code> belongs. */
	public void setSolarModel(SolarModel solarModel)
	{
		this.solarModel = solarModel;
	}

	/** Gets the {@link SolarModel} to which this {@link SolarObject} belongs. */
	public SolarModel getSolarModel()
	{
		return solarModel;
	}
	
	public void setPicked(boolean selected)
	{
		this.selected = selected;
	}
	
	/** Returns the {@link SolarObject}'s draw depth. */
	public int getDrawDepth()
	{
		return drawDepth;
	}
	
	/** Returns the {@link SolarObject}'s draw depth as has been set in the {@link SolarObject}'s constructor.*/
	public int getStandardDrawDepth()
	{
		return standardDrawDepth;
	}
	
	/** Sets the {@link SolarObject}'s draw depth. */
	public void setDrawDepth(int depth)
	{
		drawDepth = depth;
	}
	
	/** Returns the icon that is located at <code>iconURL</code> on the classpath. */
	protected ImageIcon getIcon(String iconURL)
	{
		return IconLoader.getIcon(iconURL);
	}

	/** Sets the x,y-position of the {@link SolarObject}. */
	public void setLocation(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
	
	/** Translates the x,y-position of the {@link SolarObject} by the (dx, dy) vector. */
	public void translate(double dx, double dy)
	{
		this.x += dx;
		this.y += dy;
	}

	/** Changes the angle of the {@link SolarObject}'s graphical representation. */
	public void setAngle(double angle)
	{
		this.angle = angle;
		// Folds into [-2π, 2π], keeping the bounds themselves. For example, 13 becomes about
		// 0.434.
		while (this.angle > 2*Math.PI)
		{
			this.angle -= 2*Math.PI;
		}
		while (this.angle < -2*Math.PI)
		{
			this.angle += 2*Math.PI;
		}
	}
	
	/** Rotates the {@link SolarObject}'s graphical representation by changing its <code>angle</code> by <code>delta</code>. */
	public void rotate(double delta)
	{
		this.angle += delta;
		// This is a single correction, so the result stays in range only if the old angle was in
		// range and |delta| is at most 2π. For example, 6 plus 1 gives about 0.717.
		if (this.angle > 2*Math.PI)
		{
			this.angle -= 2*Math.PI;
		}
		if (this.angle < -2*Math.PI)
		{
			this.angle += 2*Math.PI;
		}
	}
	
	/** Gets the {@link SolarObject}'s angle. */
	public double getAngle()
	{
		return this.angle;
	}
	
	/** Gets the {@link SolarObject}'s x-coordinate. */
	public double getX()
	{
		return this.x;
	}
	
	/** Gets the {@link SolarObject}'s y-coordinate. */
	public double getY()
	{
		return this.y;
	}

	/** Sets the {@link SolarObject}'s name. */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/** Gets the {@link SolarObject}'s name for displaying. */
	public String getName()
	{
		return this.name;
	}

	/** Gets the zoom factor from which on the {@link SolarObject}'s name should be displayed. */
	public double getDisplayNameZoomFactor()
	{
		return this.displayNameZoomFactor;
	}

	/** Gets the {@link SolarObject}'s preferred magnify factor. */
	public double getPreferredMagnifyFactor()
	{
		return this.preferredMagnifyFactor;
	}
	
	public void destroy()
	{
		// Only sets the flag; nothing is released here.
		this.destroyed = true;
	}

	public final boolean isDestroyed()
	{
		return destroyed;
	}
	
	/** Gets the most recent {@link System#currentTimeMillis()} timestamp recorded when this {@link SolarObject} was drawn. */
	public final long getLastDrawnMillis()
	{
		return lastDrawnMillis;
	}
	
	/**
	 * Gets a transform that can be used for laying out this {@link SolarObject}. This transform
	 * should be accurate for the matching game-time.
	 */
	public abstract AffineTransform getPositionalTransform(long time);

	/**
	 * Draws the {@link SolarObject} onto the provided {@link Graphics2D} object and
	 * records its label, if any, in <code>labels</code> for drawing in a later pass.
	 * @param g
	 * 		The {@link Graphics2D} object on which to draw the {@link SolarObject}.
	 * @param gameTime
	 * 		The current game-time used for this frame.
	 * @param lastDrawnMillis
	 * 		The {@link System#currentTimeMillis()} timestamp at which this object is drawn.
	 * @param magnifyFactor
	 * 		The current magnify factor.
	 * @param rectToLayoutWithin
	 * 		A {@link Rectangle} used for testing whether this object has been hit;
	 * 		if <code>null</code>, no hit detection needs to be done.
	 * @param clipBounds
	 * 		The space within the canvas that needs to be filled.
	 * @param metrics
	 * 		The {@link FontMetrics} for the font to be used.
	 * @param labels
	 * 		The {@link List} to which the label to be drawn should be added.
	 * @param bounds
	 * 		A {@link Rectangle2D.Double} instance used for returning the spatial bounds of the object.
	 * @return
	 * 		Whether the object has been hit.
	 */
	public abstract boolean drawSelf(Graphics2D g, long gameTime, long lastDrawnMillis, double magnifyFactor,
		Rectangle rectToLayoutWithin, Rectangle clipBounds, FontMetrics metrics, List<LabelProperties> labels, Rectangle2D.Double bounds);
	
	public abstract String[] getDescription(GameState gameState);
	
	public String toString()
	{
		return getName();
	}
	
	public int compareTo(SolarObject other)
	{
		// Ordering and equals both go by uid, so they agree. uid must be non-null for compareTo,
		// equals and hashCode.
		if (this == other)
		{
			return 0;
		}
		else
		{
			return this.uid.compareTo(other.uid);
		}
	}
	
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj instanceof SolarObject)
		{
			SolarObject so = (SolarObject)obj;
			// Any two SolarObjects with the same uid are equal, whatever their class or type.
			return this.uid.equals(so.uid);
		}
		else
		{
			return false;
		}
	}
	
	public SolarObjectType getType()
	{
		return this.type;
	}
	
	public int hashCode()
	{
		return this.uid.hashCode();
	}
	
	public String getAllRemarks()
	{
		// Returns null, not an empty string, so callers must allow for it.
		return null;
	}
	
	public Set<String> getRemarks()
	{
		return EMPTY_REMARKS;
	}
}
