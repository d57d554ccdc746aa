/*
 * Models a ring-shaped resource belt centred on its system. The constructor builds the ring area,
 * creates the resource zones, collects rare-resource remarks, adds up AI totals and builds the
 * descriptions. Drawing fills the ring clipped to the visible area, hit-tests it and, when zoomed
 * in far enough, queues a label to be drawn on top later. Which description is returned depends on
 * the game state and on whether the player has scanned the volume.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.command.ToolAction;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.game.GameState;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarCanvas;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrbitalResourceField extends SolarObject
{
	private static final Color ASTEROID_FIELD_COLOR = new Color(200, 200, 200, 50);
	private final Area area;
	private final double solarMass, innerRadius, width;
	private final double labelOffsetY;
	private final ResourceBeltType type;
	
	/**
	 * A static identity transform shared by every field, so each belt sits at its system's origin.
	 */
	private static final AffineTransform xFormOrbiter = new AffineTransform();

	/**
	 * The resource zones; beware of concurrent access
	 */
	private final CopyOnWriteArrayList<ResourceZone> resourceZones = new CopyOnWriteArrayList<ResourceZone>();
	
	/**
	 * The solar object description
	 */
	private String[] longDescription;
	/**
	 * Holds only the first two long-description lines: name and belt type.
	 */
	private String[] shortDescription;
	/**
	 * Rare names are joined with ", " in zone order, or null if there are none. The remarks set
	 * drops duplicates and sorts them, so zones with rare A, common B and rare A give "A, A" here
	 * but {A} in the set.
	 */
	private final String allRemarks;
	private final Set<String> remarks = new TreeSet<String>();

	/**
	 * Compound assignment casts each sum back to long, so each addition is truncated. For example,
	 * 0 + 1.5 stores 1.
	 */
	private long aiSupport = 0, aiExtraction = 0;
	
	public OrbitalResourceField(SystemResourceFieldInitialConfiguration config)
	{
		super(config.getSolarObjectType(), config.getUID(), config.getName(), Integer.MAX_VALUE, 0.0003, 0.03, 0.0f, 0.0f, 0.0f);
		this.solarMass = config.getSolarMass();
		this.type = config.getType();
		this.innerRadius = config.getInnerRadius();
		this.width = config.getWidth();
		// The label sits at the ring's mid radius.
		this.labelOffsetY = innerRadius + width/2d;
		double outerRadius = innerRadius + width;
		// The annulus is the outer disc minus the hole. For example, innerRadius 10 and width 4
		// cover radii 10 to 14, with the label at 12.
		Ellipse2D.Double ring = new Ellipse2D.Double(-outerRadius, -outerRadius, outerRadius*2, outerRadius*2);
		Ellipse2D.Double hole = new Ellipse2D.Double(-innerRadius, -innerRadius, innerRadius*2, innerRadius*2);
		this.area = new Area(ring); 
		this.area.subtract(new Area(hole)); 

		this.longDescription = new String[2];
		this.longDescription[0] = this.name;
		this.longDescription[1] = type.getDescription();
		List<ResourceZone> la = new LinkedList<ResourceZone>();
		StringBuilder sbRemarks = new StringBuilder();
		for (ResourceZoneInitialConfiguration zoneConfig : config.getResourceZones())
		{
			ResourceZone zone = new ResourceZone(zoneConfig);
			addAIParameters(zone);
			la.add(zone);
			final ResourceType rt = zoneConfig.getType();
			if (rt.isRare())
			{
				remarks.add(rt.toString());
				if (sbRemarks.length() > 0)
					sbRemarks.append(", ");
				sbRemarks.append(rt.toString());
			}
		}
		// Adding all zones in one step means readers of the copy-on-write list see every zone
		// together.
		resourceZones.addAll(la);
		if (sbRemarks.length() > 0)
			allRemarks = sbRemarks.toString();
		else
			allRemarks = null;
		
		// Rebuilds the long description with one line per zone, then derives the short description
		// from it.
		recalcDescription();		
	}

	@Override
	public void init(DiasporaContext context)
	{
		super.init(context);
	}

	@Override
	public AffineTransform getPositionalTransform(long datebase)
	{
		return xFormOrbiter;
	}

	@Override
	public final boolean drawSelf(Graphics2D g2d, long datebase, long lastDrawnMillis, double scale, Rectangle hitRect, Rectangle clip, FontMetrics fm, List<LabelProperties> layerSolarObjectLabels, Rectangle2D.Double xlatePlacement)
	{
		boolean result;

		this.lastDrawnMillis = lastDrawnMillis;

		AffineTransform saveG2d = g2d.getTransform();
		Stroke saveStroke = g2d.getStroke();
		g2d.setColor(ASTEROID_FIELD_COLOR);
		
		try
		{
			// The clip is mapped into local coordinates so only the visible part of the ring is
			// filled.
			Shape shape = g2d.getTransform().createInverse().createTransformedShape(clip);
			Area a = new Area(this.area);
			a.intersect(new Area(shape));
			g2d.fill(a);
		}
		catch (NoninvertibleTransformException e2) {
			g2d.fill(this.area);
		}
		
		// Hit-testing uses the whole ring; a null hitRect means no hit.
		result = (hitRect != null && g2d.hit(hitRect, this.area, false));

		if (scale >= displayNameZoomFactor)
		{
			AffineTransform xFormSolarObjectLabel = getLabelTransform(scale);
					
			// The cloned device transform is stored with the label so it can be drawn later on
			// top. Transforming g2d as well lets the name bounds be hit-tested in label space.
			AffineTransform xFormNow = (AffineTransform) g2d.getTransform().clone();
			xFormNow.concatenate(xFormSolarObjectLabel);
			g2d.transform(xFormSolarObjectLabel);
			Rectangle2D bounds = fm.getStringBounds(name, g2d);
			result |= hitRect != null && g2d.hit(hitRect, bounds, false);
			layerSolarObjectLabels.add(new LabelProperties(xFormNow, SolarCanvas.FONT_COLOR, name));
		}
		
		// Restoring the saved transform and stroke leaves g2d as it was found.
		g2d.setStroke(saveStroke);
		g2d.setTransform(saveG2d);
				
		return result;
	}

	/**
	 * Moves to the mid radius, then scales by 0.9/scale so the on-screen label size stays
	 * constant. For example, scale 2 gives 0.45, which displays at 0.9.
	 */
	protected AffineTransform getLabelTransform(double scale)
	{
		AffineTransform xForm = AffineTransform.getTranslateInstance(0, labelOffsetY);
		xForm.concatenate(AffineTransform.getScaleInstance(0.9/scale, 0.9/scale));
		return xForm;
	}

	@Override
	public ToolAction[] getSolarActions()
	{
		return new ToolAction[0];
	}
	
	@Override
	public ToolAction[] getInfoActions()
	{
		return new ToolAction[0];
	}

	/**
	 * Returns a new configuration at the ring's mid radius on each call.
	 */
	public OrbitalConfiguration getOrbitalConfiguration()
	{
		double radius = innerRadius + width/2d;
		long period = getOrbitalPeriod(radius);
		return new OrbitalConfiguration(radius, period);
	}

	private long getOrbitalPeriod(double radius)
	{
		// period = max(10, 1e6/solarMass) × radius^1.5, truncated. For example, solarMass 1e6 and
		// radius 100 give 10 × 1000 = 10000 ms. A solarMass of zero makes the factor Infinity.
		long period = (long) (Math.max(10, 1000000/solarMass) * Math.pow(Math.pow(radius, 3), 0.5));
		return period;
	}

	@Override
	public String[] getDescription(GameState state)
	{
		switch (state)
		{
		case ACTIVE:
			// The long description needs an active game, a model and a player-scanned volume; any
			// other case gets the short one.
			if (solarModel != null && solarModel.getVolume().isPlayerScanned())
				return longDescription;
			else
				return shortDescription;
		default:
			return shortDescription;
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ResourceZone> getResourceZones()
	{
		return this.resourceZones;
	}
	
	/**
	 * Returns the first zone of the given type, or null if there is none or the type is null.
	 */
	public ResourceZone getResourceZone(ResourceType type)
	{
		if (type == null)
			return null;
		for (ResourceZone rz : resourceZones)
			if (rz.getType() == type)
				return rz;
		return null;
	}

	private void recalcDescription()
	{
		String[] desc = new String[2 + resourceZones.size()];
		desc[0] = this.name;
		desc[1] = this.type.getDescription();
		int nIndex = 2;
		for (ResourceZone desc2 : resourceZones)
			desc[nIndex++] = desc2.toString();
		this.longDescription = desc;
		this.shortDescription = new String[2];
		System.arraycopy(this.longDescription, 0, this.shortDescription, 0, this.shortDescription.length);
	}
	
	public ResourceBeltType getBeltType()
	{
		return this.type;
	}
	
	@Override
	public String toString()
	{
		return this.name+" ("+this.type+")";
	}

	@Override
	public String getAllRemarks()
	{
		return allRemarks;
	}

	@Override
	public Set<String> getRemarks()
	{
		return remarks;
	}

	@Override
	public boolean isAlwaysVisible()
	{
		return true;
	}
	
	public long getAISupport()
	{
		return aiSupport;
	}

	/**
	 * Precious and nonferrous metals add to support (max daily extraction/2000 × yield) as well as
	 * extraction (/200000 × yield); other types add to extraction only.
	 */
	private final void addAIParameters(ResourceZone zone)
	{
		switch (zone.getType())
		{
		case METALS_PRECIOUS:
		case METALS_NONFERROUS:
			aiSupport += zone.getMaxDailyExtraction() / 2000.0 * zone.getYield();
			aiExtraction += zone.getMaxDailyExtraction() / 200000.0 * zone.getYield();
			break;
		default:
			aiExtraction += zone.getMaxDailyExtraction() / 200000.0 * zone.getYield();
		}	
	}

	public long getAIExtraction()
	{
		return aiExtraction;
	}
}
