/*
 * Places an orbiting disc in one system that stands for a link to another system. It is named "#"
 * plus that system's name and listens to that system's model so renames carry over. Drawing fills
 * a translucent disc clipped to the visible area and hit-tests it. When the game is active, a
 * "follow link" action watches and selects the paired link on the other side. It also gives fleets
 * orbit entry parameters based on the link's own motion over one time unit. link() sets the pair
 * and init() creates the follow action; both must run before that action is usable.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelListener;
import diaspora.solar.SovereigntyClaim;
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

public class InterSystemLink extends OrbitingSolarObject implements Orbitable, SolarModelListener
{
	private static final Color LINK_COLOR = new Color(238, 232, 170, 50);
	/**
	 * The disc radius is 13,000,000 km (1.3e10 m), converted to pixels.
	 */
	private static final double RADIUS = SolarScale.metresToPixels(13000000*1000d);
	/**
	 * The disc is centred on the local origin and shared by all links.
	 */
	private static final Area LINK_AREA = new Area(new Ellipse2D.Double(-RADIUS, -RADIUS, RADIUS*2, RADIUS*2));
	private final LinkInitialConfiguration config;
	private final SolarModel link;
	private final String[] description;
	/**
	 * Null until link() is called.
	 */
	private InterSystemLink foreignLink;

	protected ToolAction followLinkAction;
	
	/**
	 * All links share one orbit: a quarter of the disc radius, with a period of 2^24 ms.
	 */
	private static final OrbitalConfiguration ORBIT_CONFIG = new OrbitalConfiguration(RADIUS/4, 0x1000000L);
	
	public InterSystemLink(LinkInitialConfiguration config, SolarModel link)
	{
		super(SolarObjectType.InterSystemLink, config.getUID(), "#"+link.getName(), Integer.MAX_VALUE, 0, 32, config.getOrbitalPeriod(), config.getOrbitalEpoch(), config.getOrbitMajor(), config.getOrbitMinor(), config.getAngle());
		this.config = config;
		this.description =  new String[2];
		this.description[0] = this.name;
		this.description[1] = "Inter-System Link";
		this.link = link;
		// Registering here lets nameChanged keep the "#" name in step with the linked system.
		link.addSolarModelListener(this);
	}
	
	/**
	 * Sets only this side of the pair; the other link needs its own call.
	 */
	public void link(InterSystemLink otherSide)
	{
		this.foreignLink = otherSide;
	}
	
	public SolarModel getForeignSystem()
	{
		return link;
	}
	
	public InterSystemLink getForeignLink()
	{
		return foreignLink;
	}
	
	@Override
	public void init(DiasporaContext context)
	{
		super.init(context);
		// Created in init, so followLinkAction is null before init runs.
		this.followLinkAction = new ToolAction(getIcon("diaspora/icons/dias_bullet.png"), "follow link")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// foreignLink is read when clicked, so a link() call made after init still takes
				// effect.
				InterSystemLink.this.context.getFrameManager().getSolarFrame().watch(foreignLink);
				InterSystemLink.this.context.getFrameManager().getSolarFrame().select(foreignLink);
			}
		};
	}

	@Override
	protected boolean drawOrbiter(Graphics2D g, long lastDrawnMillis, Rectangle hitRect, Rectangle clip, Rectangle2D.Double orbitLabelOffset, AffineTransform orbitLabelScale)
	{
		boolean result;
		
		g.setColor(LINK_COLOR);
		try
		{
			// The inverse transform maps the device clip into local coordinates, so only the
			// visible part of the disc is filled.
			Shape shape = g.getTransform().createInverse().createTransformedShape(clip);
			areaBuf.reset();
			areaBuf.add(LINK_AREA);
			areaBuf.intersect(new Area(shape));
			g.fill(areaBuf);
		}
		catch (NoninvertibleTransformException e2) {
			// A singular transform can't be inverted, so the whole disc is filled instead.
			g.fill(LINK_AREA);
		}
		
		// Hit-testing uses the full disc, not the clipped area; a null hitRect means no hit.
		result = (hitRect != null && g.hit(hitRect, LINK_AREA, false));

		return result;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public String[] getDescription(GameState state)
	{
		return description;
	}

	@Override
	public ToolAction[] getSolarActions()
	{
		// The follow action is offered only while the game state is ACTIVE.
		switch (context.getGameStatusManager().getGameState())
		{
		case ACTIVE:
			return new ToolAction[] {locateAction, trackAction, followLinkAction};
		default:
			return new ToolAction[] {locateAction, trackAction};
		}
	}

	@Override
	public OrbitalConfiguration getOrbitalConfiguration()
	{
		return ORBIT_CONFIG;
	}

	@Override
	public OrbitalEntryParameters getOrbitalEntryParameters(double bearing, double currentSpeed, long datebase)
	{
		// Positions at datebase and datebase+1 give the link's displacement over one time unit.
		AffineTransform xform1 = getPositionalTransform(datebase);
		AffineTransform xform2 = getPositionalTransform(datebase+1);

		Point2D.Double origin = new Point2D.Double(0, 0);
		Point2D.Double point2 = new Point2D.Double(0, 0);
		xform1.transform(origin, origin);
		xform2.transform(point2, point2);
		
		double dx = point2.x - origin.x;
		double dy = point2.y - origin.y;
		
		// This value is the length of that displacement, i.e. the link's own speed per time unit.
		double velocityVectorAngle = Math.sqrt(dx*dx + dy*dy);
		double theta;
		// atan only covers -π/2..π/2, so π is added when dx<0. For example, dx=-1 and dy=0 give π.
		// With no motion, 3π/2 is chosen.
		if (dx == 0)
			theta = (dy > 0) ? Math.PI/2 : Math.PI*3/2;
		else
		{
			theta = Math.atan(dy/dx);
			if (dx < 0)
				theta += Math.PI;
		}

		// The final turn heads perpendicular to the link's direction of motion.
		double finalTurnTheta = theta + Math.PI/2;
		
		double orbitalSpeed = 2 * Math.PI * ORBIT_CONFIG.getOrbitalRadius() / ORBIT_CONFIG.getOrbitalPeriod();
		
		// Entry speed is the link's own speed plus the orbital speed, and the turn centres on the
		// link's current position.
		return new OrbitalEntryParameters(velocityVectorAngle+orbitalSpeed, origin, finalTurnTheta);
	}

	@Override
	public void watchStateChanged(SolarModel model, boolean newWatchState)
	{
	}

	@Override
	public void fleetAdded(SolarModel model, Fleet fleet)
	{
	}

	@Override
	public void fleetRemoved(SolarModel model, Fleet fleet)
	{
	}

	@Override
	public void nameChanged(SolarModel model, String newName)
	{
		// Keeps the "#" prefix and also refreshes the first description line.
		setName("#"+newName);
		description[0] = this.name;
	}

	@Override
	public void sovereigntyClaimAdded(Faction faction, SovereigntyClaim claim)
	{
	}

	@Override
	public void sovereigntyClaimRemoved(Faction faction, SovereigntyClaim claim)
	{
	}

	
	
}
