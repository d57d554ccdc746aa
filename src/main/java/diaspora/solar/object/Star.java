package diaspora.solar.object;

import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.StarType;
import diaspora.game.GameState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/** Implements a stand-alone {@link Star} for use in a {@link SolarModel}. */
public class Star extends OrbitingSolarObject
{
	/** The {@link Star}'s {@link Area} in game-space coordinates. */
	private final Area area;
	
	/** The {@link Star}'s {@link Color}. */
	private final Color color;

	/** The {@link Star}'s {@link StarType}. */
	private final StarType starType;
	
	/** The {@link Star}'s mass in units of 2 * 10^27 kg. */
	private final int solarMass;
	
	/** The {@link Star}'s radius in units of 700 km. */
	private final double solarRadius;
	
	/** The {@link Star}'s surface temperature in degrees Kelvin. */
	private final int temperature;
	
	private final String[] description;
	
	/** Radius of shape that illustrates this star in solar coordinates */
	protected final double shapeRadius;

	/**
	 * Constructs a new {@link Star}. Note that
	 * the {@link Star} is not added to a {@link SolarModel} on
	 * construction. This needs to be done by the caller.
	 */
	public Star(StarInitialConfiguration configuration)
	{
		// The reference is null, so the star orbits the model's center. A display zoom of 0.0
		// shows its name at any zoom, and 32.0 is its preferred magnify factor.
		super(configuration.getSolarObjectType(), configuration.getUID(), configuration.getName(), Integer.MAX_VALUE, 
				0.0, 32.0, 
				configuration.getOrbitalPeriod(), configuration.getOrbitalEpoch(), 
				configuration.getOrbitMajor(), configuration.getOrbitMinor(), configuration.getAngle());
		
		// Set star type and dimensions
		this.starType = configuration.getStarType();
		this.solarMass = configuration.getSolarMass();
		this.solarRadius = configuration.getSolarRadius();
		this.temperature = configuration.getTemperature();
		
		// Construct description string for the UI
		this.description = new String[5];
		this.description[0] = this.name;
		// A null star type throws NullPointerException here, before the color switch.
		switch (starType)
		{
		case Q:
			this.description[1] = "Black Hole";
			break;
		default:
			this.description[1] = "Class " + starType + " star";
		}
		// int times double is computed in double, so no int overflow. %.2g keeps two significant
		// digits: 1000 gives "2.0e+30".
		this.description[2] = String.format("Mass %.2g kg", (double)(solarMass * 2E27));	// 2 * 10^27 kg =~ 0.001 solar masses
		// For example, 1000 gives "Radius 700000 km".
		this.description[3] = String.format("Radius %.0f km", (double)(solarRadius * 700d));		// 700 km =~ 0.001 solar radii
		this.description[4] = String.format("Surface temperature %dK", this.temperature);
								
		// Create the Star shape
		this.shapeRadius = 5 * solarRadius / 10d;
		this.area = new Area(new Ellipse2D.Double(
			-shapeRadius, -shapeRadius, shapeRadius*2, shapeRadius*2));

		// Set the color
		switch (this.starType)
		{
		case Q: // Black hole
			this.color = new Color(0,0,0);
			break;
		case E:
			this.color = new Color(192,192,192);
			break;
		case B:
			this.color = new Color(202,215,255);
			break;
		case A:
			this.color = new Color(248,247,255);
			break;
		case F:
			this.color = new Color(252,255,211);
			break;
		case G:
			this.color = new Color(255,242,161);
			break;
		case K:
			this.color = new Color(255,163,81);
			break;
		case M:
			this.color = new Color(255,97,81);
			break;
		case D: 
			this.color = new Color(248,247,255);
			break;
		case L:
			this.color = new Color(237,132,69);
			break;
		case T:
			this.color = new Color(217,140,89);
			break;
		case Y:
			this.color = new Color(194,133,112);
			break;
		// Any StarType without a case here, including constants added later, makes construction
		// fail.
		default: // Show illegal star type!
			throw new IllegalArgumentException("Illegal star type " + this.starType);
		}
	}
	
	/** Gets the {@link Star}'s mass in units of 2 * 10^27 kg. */
	public int getMass()
	{
		return this.solarMass;
	}
	
	/** Gets the {@link Star}'s {@link StarType}. */
	public StarType getStarType()
	{
		return this.starType;
	}

	@Override
	protected boolean drawOrbiter(Graphics2D g, long time, Rectangle hitArea,
			Rectangle clipBounds, Rectangle2D.Double bounds, AffineTransform objectTransform)
	{
		// Draw the star
		g.setColor(this.color);
		try
		{
			// Clip then fill, as for the orbit. The hit test below uses the whole disk.
			AffineTransform inverseTransform = g.getTransform().createInverse();
			Shape inversedOrbitClip = inverseTransform.createTransformedShape(clipBounds);
			areaBuf.reset();
			areaBuf.add(this.area);
			areaBuf.intersect(new Area(inversedOrbitClip));
			g.fill(areaBuf);
		}
		catch (NoninvertibleTransformException nte)
		{
			// Fall back to filling the whole shape
			g.fill(this.area);
		}

		// Detect hit on the star's shape
		return (hitArea != null && g.hit(hitArea, this.area, false));
	}

	/** Draws the {@link Star}'s circle for the galactic frame. */
	public boolean drawGalactic(Graphics2D g, Rectangle hitArea)
	{
		// Uses g's transform as given and fills the whole disk without clipping. g's color stays
		// changed afterwards.
		g.setColor(this.color);
		g.fill(this.area);
		return (hitArea != null && g.hit(hitArea, this.area, false));
	}

	public String toString()
	{
		return getName();
	}
	
	public String[] getDescription(GameState gs)
	{
		// The same array is returned on every call, so writing into it changes this star's
		// description.
		return description;
	}
}
