package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.command.ToolAction;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.game.GameState;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Abstract base class for {@link OrbitingSolarObject}s that represent a
 * planet in the game.
 */
public abstract class Planet extends OrbitingSolarObject implements Orbitable
{
	/**
	 * The {@link Area} used for painting the {@link Planet}'s shape.
	 */
	protected final Area area;

	/**
	 * The {@link Color} used to fill the {@link Planet}'s shape.
	 */
	protected final Color color;
	
	/**
	 * The mass of this {@link Planet}.
	 */
	protected final int mass;
	
	/**
	 * The radius of this {@link Planet}.
	 */
	protected final int radius;
	
	/**
	 * The surface gravity of this {@link Planet}, derived from its mass and radius.
	 */
	protected final double surfaceGravity;
	
	/**
	 * The {@link PlanetInitialConfiguration} that was used for generating
	 * the initial configuration for this {@link Planet}.
	 */
	protected final PlanetInitialConfiguration configuration;
	
	/** The {@link Fleet} instance linked to this {@link Planet}, if any. */
	protected Fleet linkedFleet = null;
	
	// Some commonly used tool actions; assigned during initialization
	protected ToolAction commandAction;
	protected ToolAction propertiesAction;
	
	private long aiSupport = 0;
	private long aiExtraction = 0;
	
	/** Constructs a new {@link Planet} from its {@link PlanetInitialConfiguration}, orbiting <code>reference</code> or the central star if it is <code>null</code>. */
	public Planet(SolarObjectType type, PlanetInitialConfiguration configuration, double displayNameZoomFactor, double preferredMagnifyFactor, SolarObject reference)
	{	
		super(type, configuration.getUID(), configuration.getName(), Integer.MAX_VALUE, 
			displayNameZoomFactor, preferredMagnifyFactor, 
			configuration.getOrbitalPeriod(), configuration.getOrbitalEpoch(),
			configuration.getOrbitMajor(), configuration.getOrbitMinor(), configuration.getAngle(), reference);
		
		mass = configuration.getMass();
		radius = configuration.getRadius();
		// Evaluated left to right in double, so int mass and radius cannot overflow. A zero radius
		// yields Infinity or NaN instead of an exception. For example, mass 5 and radius 6000 give
		// about 0.0083.
		surfaceGravity = 60000d * mass / radius / radius;
		
		// Planet shape radius is the planet radius scaled down by 1000
		double shapeRadius = radius/1000d;
		// For example, radius 6000 gives a disk of radius 6.
		this.area = new Area(new Ellipse2D.Double(
			-shapeRadius, -shapeRadius, shapeRadius*2, shapeRadius*2));
		
		// Set the color
		this.color = configuration.getColor();
		
		// Store the initial configuration
		this.configuration = configuration;
	}
	
	/**
	 * The actions read linkedFleet when triggered, so linking a fleet after init is picked up.
	 * init must run before getSolarActions, which sets their tooltips.
	 */
	public void init(final DiasporaContext context)
	{
		super.init(context);
		
		commandAction = new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command") {
			public void actionPerformed(ActionEvent ae) {
				if (linkedFleet != null)
				{
					linkedFleet.querySolarCommand(ae.getModifiers());
				}
			}};
			
		propertiesAction = new ToolAction(getIcon("diaspora/icons/dias_information.png"), "properties") {
			public void actionPerformed(ActionEvent ae) {
				if (linkedFleet != null)
				{
					context.getFrameManager().getFleetFrame().showInfo(linkedFleet.getInfoGenerator());
				}
			}};
	}
		
	/** Links a {@link Fleet} to this {@link Planet} */
	public void setLinkedFleet(Fleet linkedFleet)
	{
		this.linkedFleet = linkedFleet;
	}
	
	public void removeLinkedFleet(Fleet linkedFleet)
	{
		// Reference comparison: a late removal by a fleet that has since been replaced leaves the
		// current link in place.
		if (this.linkedFleet == linkedFleet)
		{
			this.linkedFleet = null;
		}
	}
	
	/** Gets the {@link Fleet} linked to this {@link Planet}, if any. */
	public Fleet getLinkedFleet()
	{
		return linkedFleet;
	}
	
	public String getName()
	{
		if (isLinkedFleetVisible())
		{
			return linkedFleet.getName() +" (" + name + ")";
		}
		else
		{
			return name;
		}
	}
	
	public OrbitalConfiguration getOrbitalConfiguration()
	{
		return configuration.getOrbitalConfiguration();
	}
	
	public int getRadius()
	{
		return radius;
	}
	
	public int getMass()
	{
		return mass;
	}
	
	public double getSurfaceGravity()
	{
		return surfaceGravity;
	}
	
	/** Gets whether the linked fleet (if any) is visible on this {@link Planet}.
	 * @return <code>true</code> if a linked fleet exists and either wizard mode is on or
	 * 	the planet's volume is monitored by the player; <code>false</code> otherwise.
	 */
	private boolean isLinkedFleetVisible()
	{
		// Needs context from init and solarModel from setSolarModel once a fleet is linked.
		return (linkedFleet != null 
			&& (context.isWizardMode() || solarModel.getVolume().isPlayerMonitored()));
	}
	
	@Override
	protected boolean drawLabel(double magnifyFactor)
	{
		// A visible fleet forces the label whatever the zoom.
		return (isLinkedFleetVisible() || super.drawLabel(magnifyFactor));
	}
	
	@Override
	protected String getLabel()
	{
		if (isLinkedFleetVisible())
		{
			return linkedFleet.getName();
		}
		else
		{
			return super.getLabel();
		}
	}
	
	@Override
	protected Color getLabelColor()
	{
		if (isLinkedFleetVisible())
		{
			return linkedFleet.getFaction().getFactionColours().getPrimaryColor();
		}
		else
		{
			return super.getLabelColor();
		}
	}
	
	protected boolean drawOrbiter(Graphics2D g, long time, Rectangle hitArea, Rectangle clipBounds,
			Rectangle2D.Double bounds, AffineTransform objectTransform)
	{
		// Draw the planet
		g.setColor(color);
		try
		{
			// The hit test below uses the whole shape, not the clipped buffer.
			AffineTransform inverseTransform = g.getTransform().createInverse();
			Shape inversedOrbitClip = inverseTransform.createTransformedShape(clipBounds);
			areaBuf.reset();
			areaBuf.add(area);
			areaBuf.intersect(new Area(inversedOrbitClip));
			g.fill(areaBuf);
		}
		catch (NoninvertibleTransformException nte)
		{
			// Fall back to filling the whole shape
			g.fill(area);
		}
		
		// Detect hit on the planet
		return (hitArea != null && g.hit(hitArea, area, false));
	}
	
	public String toString()
	{
		return getName();
	}
	
	public OrbitalEntryParameters getOrbitalEntryParameters(double magnifyFactor, double scale, long eta)
	{
		// Estimate the planet's position and movement direction from its positions at eta and eta+1
		AffineTransform initialTransform = getPositionalTransform(eta);
		// Each call also overwrites cx and cy, leaving them at the eta+1 position.
		AffineTransform finalTransform = getPositionalTransform(eta+1);
		
		Point2D.Double initialPosition = new Point2D.Double(0,0);
		Point2D.Double finalPosition = new Point2D.Double(0,0);
		
		// Determine planet's initial position
		initialTransform.transform(initialPosition, initialPosition);
		
		// Determine planet's position one step later
		finalTransform.transform(finalPosition, finalPosition);
		
		double deltaX = finalPosition.x - initialPosition.x; 
		double deltaY = finalPosition.y - initialPosition.y;
		// The two samples are 1 ms apart, so v is distance per game-time ms in the frame of the
		// transform chain.
		double v = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		double vAngle;
		// A hand-built atan2 with range (-π/2, 3π/2]. No movement at all (both deltas 0) falls to
		// 1.5π.
		if (deltaX == 0)
		{
			if (deltaY > 0) {
				vAngle = Math.PI/2d;
			} else {
				vAngle = Math.PI*1.5d;
			}
		}
		else
		{
			vAngle = Math.atan(deltaY/deltaX);
			if (deltaX < 0)
			{
				vAngle += Math.PI;
			}
		}
		
		// Add the speed along the orbit around the planet
		OrbitalConfiguration orbitalConfiguration = configuration.getOrbitalConfiguration();
		// Facing is a quarter turn from the direction of travel.
		double facingAngle = vAngle + (Math.PI/2d);
		// Circular-orbit speed 2πr/T, added to v as a scalar. A zero period gives Infinity or NaN.
		double orbitalSpeed = (Math.PI*2d) * orbitalConfiguration.getOrbitalRadius() / (double)(orbitalConfiguration.getOrbitalPeriod());
		double totalV = v + orbitalSpeed;
		return new OrbitalEntryParameters(totalV, initialPosition, facingAngle);
	}
	
	public ToolAction[] getSolarActions()
	{
		// Fleet actions are offered only while the game is ACTIVE.
		GameState state = context.getGameStatusManager().getGameState();
		switch (state)
		{
		case ACTIVE:
			if (isLinkedFleetVisible())
			{
				// These tooltips are set on the shared action objects on every call.
				commandAction.setTooltip("command " + linkedFleet.getName());
				propertiesAction.setTooltip("properties for " + linkedFleet.getName());
				return linkedFleet.isPlayerCommandable() ? new ToolAction[] { locateAction, trackAction, commandAction, propertiesAction } : new ToolAction[] { locateAction, trackAction, propertiesAction };
			}
			else
			{
				return new ToolAction[] { locateAction, trackAction }; 
			}
		default:
			return new ToolAction[] { locateAction, trackAction };
		}
	}
	
	/**
	 * Returns the ordinal of this {@link Planet} as given by its configuration.
	 */
	public int getOrdinal()
	{
		return configuration.getOrdinal();
	}
	
	public long getAISupport()
	{
		return aiSupport;
	}
	
	public long getAIExtraction()
	{
		return aiExtraction;
	}
	
	protected final void addAIParameters(ResourceZone zone)
	{
		switch (zone.getType())
		{
		// Precious and non-ferrous metals also add AI support
		case METALS_PRECIOUS:
		case METALS_NONFERROUS:
			// The compound assignment narrows the double to long, dropping each contribution's
			// fraction separately. Max 400000 at yield 1 adds 200 support and 2 extraction.
			aiSupport += ((zone.getMaxDailyExtraction() / 2000d) * zone.getYield());
			aiExtraction += ((zone.getMaxDailyExtraction() / 200000d) * zone.getYield());
			break;
		default:
			aiExtraction += ((zone.getMaxDailyExtraction() / 200000d) * zone.getYield()); 
			break;
		}
	}
}
