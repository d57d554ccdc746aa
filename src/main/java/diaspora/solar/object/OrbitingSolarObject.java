package diaspora.solar.object;

import diaspora.command.ToolAction;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Abstract base class for {@link SolarObject}s that follow
 * elliptical orbits around either the star at the center of a 
 * {@link SolarModel} or some other {@link SolarObject} (such
 * as a planet, if the {@link OrbitingSolarObject} is a natural 
 * satellite).
 */
public abstract class OrbitingSolarObject extends SolarObject
{
	private final static Color ORBIT_COLOR = new Color(210, 210, 210, 100);
	
	/** The {@link Area} describing the orbital path. */
	protected final Area orbit;
	
	/** An {@link Area} that is used as a buffer while drawing. */
	protected final Area areaBuf = new Area();
	
	/** The length of an orbital period, in game-time (ms). */
	private final long orbitalPeriod;
	
	/** The orbital epoch; that is, the game-time offset (ms) added before computing the orbital position. */
	private final long orbitalEpoch;
	
	// Cached ellipse properties
	private final double bias, aTanMax, ellipseXOffset, semiMajor, semiMinor;
	
	/** The average orbital speed for this OrbitingSolarObject. */
	private final double orbitalSpeed;
	
	/** The x-coordinate of the object's center as most recently computed by {@link #getPositionalTransform(long)}. */
	protected double cx;
	
	/** The y-coordinate of the object's center as most recently computed by {@link #getPositionalTransform(long)}. */
	protected double cy;
	
	/** 
	 * The reference {@link SolarObject} that this {@link OrbitingSolarObject} is a satellite of, or
	 * <code>null</code> if it orbits the {@link SolarModel}'s central star instead.
	 */
	protected SolarObject reference;
	
	/**
	 * Constructs a new {@link OrbitingSolarObject} that orbits the {@link SolarModel}'s central star.
	 * See the constructor documentation of {@link SolarObject} for parameter documentation.
	 */
	public OrbitingSolarObject(SolarObjectType type, String uid, String name, int standardDrawDepth, 
			double displayNameZoomFactor, double preferredMagnifyFactor,
			long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle)
	{
		this(type, uid, name, standardDrawDepth, displayNameZoomFactor, preferredMagnifyFactor,
			orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, angle, null);
	}
	
	/**
	 * Constructs a new {@link OrbitingSolarObject}.
	 * See the constructor documentation of {@link SolarObject} for parameter documentation. Additionally,
	 * the <code>reference</code> may either be another preexisting {@link SolarObject} that 
	 * <code>this</code> is a satellite of, or <code>null</code>, if <code>this</code> orbits the 
	 * {@link SolarModel}'s central star instead.
	 */
	public OrbitingSolarObject(SolarObjectType type, String uid, String name, int standardDrawDepth, 
			double displayNameZoomFactor, double preferredMagnifyFactor,
			long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, SolarObject reference)
	{
		super(type, uid, name, standardDrawDepth, displayNameZoomFactor, preferredMagnifyFactor, 0, 0, angle);
		this.reference = reference;
		
		this.orbitalPeriod = orbitalPeriod;
		this.orbitalEpoch = orbitalEpoch;
		double ellipseFocalPoint = SolarUtil.getEllipseFocalPoint(orbitMajor, orbitMinor);
		// The orbit ellipse spans x from -ellipseFocalPoint to orbitMajor-ellipseFocalPoint, so
		// its center lies at ellipseXOffset. getPositionalTransform adds the same offset so the
		// object stays on the drawn path.
		this.ellipseXOffset = (orbitMajor/2d)-ellipseFocalPoint;
		this.orbit = new Area(new Ellipse2D.Double(-ellipseFocalPoint, -orbitMinor/2d, orbitMajor, orbitMinor));
		
		// This is the elongation cubed: a 200 by 100 orbit gives 8 and a circle gives 1. It
		// steepens the arctangent that sets how unevenly the object moves along its orbit.
		this.bias = Math.pow(orbitMajor/(double)orbitMinor, 3);
		// This is the arctangent at M = 0.5, the end of the M range, and is used to scale E onto
		// 0..2π.
		this.aTanMax = Math.atan(bias * 0.5d);
		this.semiMajor = orbitMajor/2d;
		this.semiMinor = orbitMinor/2d;
		
		// This is an approximation of the ellipse circumference
		double mu = (semiMajor-semiMinor)/(semiMajor+semiMinor);
		double mu2 = mu*mu;
		// Ramanujan's second approximation with mu2 as h, divided by the period to give distance
		// per game-time ms. For a circle mu is 0 and this is 2π·semiMajor/orbitalPeriod.
		this.orbitalSpeed = Math.PI * (semiMajor+semiMinor) *
				(1d + (3d*mu2 / (10 + Math.sqrt(4-3*mu2))))
				/ orbitalPeriod;
	}

	/** Gets the transform used for laying out this {@link OrbitingSolarObject}'s orbit. */
	public AffineTransform getOrbitTransform(long time)
	{
		// The result is mutated by concatenate, so reference.getPositionalTransform must return a
		// fresh instance each call. It also refreshes the reference's cached cx and cy when that
		// is an OrbitingSolarObject. The reference chain must not loop.
		AffineTransform transform;
		if (reference != null)
		{
			transform = reference.getPositionalTransform(time);
		}
		else
		{
			transform = AffineTransform.getTranslateInstance(x, y);
		}
		// Only this object's own angle is applied here; the reference's rotation already comes
		// with its positional transform.
		transform.concatenate(AffineTransform.getRotateInstance(angle));
		return transform;
	}
	
	/**
	 * Gets a transform that can be used for laying out this {@link SolarObject}. This transform
	 * should be accurate for the matching game-time. Additionally, calculates and caches the 
	 * object's current (x,y) coordinates.
	 */
	public AffineTransform getPositionalTransform(long time)
	{
		AffineTransform transform = getOrbitTransform(time);
		// A non-positive period means a fixed position at the orbit origin. cx and cy keep their
		// previous values and the modulo by zero is never reached.
		if (orbitalPeriod > 0)
		{
			// Map the fraction of the orbital period onto an angle along the ellipse,
			// using an arctangent curve biased by the ellipse's elongation.
			double M = -0.5d + (((time+orbitalEpoch) % orbitalPeriod) / (double)orbitalPeriod);
			// For non-negative time+orbitalEpoch, M runs over [-0.5, 0.5) and E over [0, 2π): M
			// -0.5 gives 0 and M 0 gives π. Java's % keeps the dividend's sign, so a negative sum
			// gives M below -0.5. With bias 8, aTanMax is atan(4) ≈ 1.326 and M 0.25 gives E ≈
			// 1.835π. A quarter period past the middle the object is already 92% round, so motion
			// is fastest near E = π.
			double E = ((Math.atan(bias*M)+aTanMax)*Math.PI*2) / (aTanMax*2);
			// cx and cy are in the orbit's rotated local frame, before the angle and the reference
			// or (x, y) translation are applied.
			cx = ellipseXOffset + (semiMajor*Math.cos(E));
			cy = semiMinor*Math.sin(E);
			transform.concatenate(AffineTransform.getTranslateInstance(cx, cy));
		}
		return transform;
	}
	
	/**
	 * Draws this {@link OrbitingSolarObject}'s orbit, as well as the object
	 * itself (using method {@link #drawOrbiter(Graphics2D, long, Rectangle, Rectangle, java.awt.geom.Rectangle2D.Double, AffineTransform)}),
	 * and records the label to be drawn for this object if {@link #drawLabel(double)} allows it.
	 * The {@link Graphics2D}'s transform is restored before returning.
	 * <p>
	 * Labels are not drawn here; they are drawn in a later pass after all solar objects have been drawn.
	 * @param g
	 * 		The {@link Graphics2D} on which this {@link OrbitingSolarObject} is to be drawn. 
	 * @param time
	 * 		The game-time (ms).
	 * @param lastDrawnMillis
	 * 		The {@link System#currentTimeMillis()} timestamp to record as the time this object was last drawn.
	 * @param magnifyFactor
	 * 		The current magnifyFactor used in the to-be-drawn frame.
	 * @param hitArea
	 * 		A {@link Rectangle} used for testing whether this object has been hit.
	 * 		If <code>hitArea</code> is <code>null</code>, no hit detection is done.
	 * @param clipBounds
	 * 		A {@link Rectangle} representing the canvas' clip area; drawing is limited to it.
	 * @param metrics
	 * 		The {@link FontMetrics} for the font to be used.
	 * @param labels
	 * 		The {@link List} to which the label to be drawn is added.
	 * @param bounds
	 * 		A {@link Rectangle2D.Double} instance passed on to {@link #drawOrbiter(Graphics2D, long, Rectangle, Rectangle, java.awt.geom.Rectangle2D.Double, AffineTransform)}.
	 * @return
	 * 		Whether the object or its label has been hit.
	 */
	public final boolean drawSelf(Graphics2D g, long time, long lastDrawnMillis, double magnifyFactor, Rectangle hitArea, 
		Rectangle clipBounds, FontMetrics metrics, List<LabelProperties> labels, Rectangle2D.Double bounds)
	{
		// This is recorded even when nothing of the object lies inside clipBounds.
		this.lastDrawnMillis = lastDrawnMillis;
		AffineTransform origTransform = g.getTransform();
		Stroke origStroke = g.getStroke();
		
		boolean result = false;
		if (orbitalPeriod > 0)
		{
			// Transform graphics to draw the orbit
			g.transform(getOrbitTransform(time));
			// Dividing by magnifyFactor keeps the line at about the same on-screen width at any
			// zoom, e.g. 0.125 units at factor 4.
			g.setStroke(new BasicStroke((float)(0.5d/magnifyFactor)));
			g.setColor(ORBIT_COLOR);
			
			// Draw the orbit line
			try
			{
				// Maps the clip rectangle into orbit space so only the visible part of the ellipse
				// is stroked. areaBuf is reused to avoid allocating an Area per frame, and
				// drawOrbiter overwrites it afterwards.
				AffineTransform inverseTransform = g.getTransform().createInverse();
				Shape inversedOrbitClip = inverseTransform.createTransformedShape(clipBounds);
				areaBuf.reset();
				areaBuf.add(orbit);
				areaBuf.intersect(new Area(inversedOrbitClip));
				g.draw(areaBuf);
			}
			catch (NoninvertibleTransformException nte)
			{
				// Fall back to drawing the whole orbit
				g.draw(orbit);
			}
			
			// Reset the graphics
			g.setStroke(origStroke);
			// This must come before the positional transform is applied, since that transform is
			// built from scratch at the reference or (x, y), not on top of the orbit transform.
			g.setTransform(origTransform);			
		}
		
		// Determine current orbit position and transform graphics to draw bounded by it
		AffineTransform objectTransform = getPositionalTransform(time);
		g.transform(objectTransform);
		
		// Draw the object itself and determine whether it has been hit
		result |= drawOrbiter(g, time, hitArea, clipBounds, bounds, objectTransform);
		
		// Draw the labels
		if (drawLabel(magnifyFactor))
		{
			AffineTransform labelTransform = getLabelTransform(magnifyFactor);
			// A copy of the full canvas-to-label transform is taken before g changes, so the
			// second pass can place the label with setTransform alone.
			AffineTransform labelTransform2 = (AffineTransform)g.getTransform().clone();
			labelTransform2.concatenate(labelTransform);
			g.transform(labelTransform);
			
			// Test hit on label
			String label = getLabel();
			// Measured after g carries the label transform, so the bounds share the frame used by
			// the hit test.
			Rectangle2D labelBounds = metrics.getStringBounds(label, g);
			result |= (hitArea != null && g.hit(hitArea, labelBounds, false));
			
			// Add the label to the label list; labels are drawn in second pass
			labels.add(new LabelProperties(labelTransform2, getLabelColor(), label));
		}
		
		g.setTransform(origTransform);
		return result;
	}
	
	// Label methods
	protected Color getLabelColor()
	{
		return SolarCanvas.FONT_COLOR;
	}
	
	protected boolean drawLabel(double magnifyFactor)
	{
		// Star passes 0.0, so its name shows at any non-negative zoom.
		return (magnifyFactor >= displayNameZoomFactor);
	}
	
	protected String getLabel()
	{
		return name;
	}
	
	protected AffineTransform getLabelTransform(double magnifyFactor)
	{
		// 0.9/magnifyFactor keeps labels at a fixed on-screen size, e.g. 0.3 at factor 3. The
		// rotation by -getAngle() undoes the stacked orbit rotations so the text stays upright.
		AffineTransform labelTransform = AffineTransform.getScaleInstance(0.9d/magnifyFactor, 0.9d/magnifyFactor);
		labelTransform.concatenate(AffineTransform.getRotateInstance(-getAngle()));
		return labelTransform;
	}
	

	public double getAngle()
	{
		if (reference != null)
		{
			// Sums angles down the reference chain, matching the rotations stacked by
			// getOrbitTransform.
			return reference.getAngle() + this.angle;
		}
		return this.angle;
	}
	
	/**
	 * Draws the {@link OrbitingSolarObject} itself onto <code>g</code>. Implementing 
	 * methods must determine whether <code>hitArea</code> has been hit, and if so return true.
	 * If no hit has been detected, implementing methods must return <code>false</code>.
	 * @param g
	 * 		The {@link Graphics2D} on which <code>this</code> is to be drawn.
	 * @param time
	 * 		The game-time (ms).
	 * @param hitArea
	 * 		A {@link Rectangle} used for testing whether this object has been hit.
	 * 		If <code>hitArea</code> is <code>null</code>, no hit detection needs to be done.
	 * @param clipBounds
	 * 		A {@link Rectangle} representing the canvas' clip area. Implementing methods may
	 * 		use this to limit the drawing area.
	 * @param bounds
	 * 		A {@link Rectangle2D.Double} in which the {@link OrbitingSolarObject}'s spatial
	 * 		<code>bounds</code> may be returned.
	 * @param transform
	 * 		The positional {@link AffineTransform} that has been applied to <code>g</code>.
	 * @return
	 * 		Whether the object has been hit.
	 */
	protected abstract boolean drawOrbiter(Graphics2D g, long time, Rectangle hitArea, 
		Rectangle clipBounds, Rectangle2D.Double bounds, AffineTransform transform);
	
	public ToolAction[] getSolarActions()
	{
		return new ToolAction[] { locateAction, trackAction };
	}

	public ToolAction[] getInfoActions()
	{
		return new ToolAction[] { locateAction, trackAction };
	}
	
	/**
	 * Average distance per game-time ms along the orbit.
	 */
	public double getOrbitalSpeed()
	{
		return orbitalSpeed;
	}
	
	public boolean isAlwaysVisible()
	{
		return true;
	}
}
