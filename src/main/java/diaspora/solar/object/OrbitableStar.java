/*
 * A star whose orbit settings come from its initial configuration, with orbit entry turning around
 * the local origin.
 */
package diaspora.solar.object;

import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.awt.geom.Point2D;

public class OrbitableStar extends Star implements Orbitable
{
	protected final StarInitialConfiguration config;

	/**
	 * Initial configuration constructor
	 * @param config initial configuration
	 */
	public OrbitableStar(StarInitialConfiguration config)
	{
		super(config);
		this.config = config;
	}

	@Override
	public OrbitalConfiguration getOrbitalConfiguration()
	{
		return config.getOrbitalConfiguration();
	}

	@Override
	public OrbitalEntryParameters getOrbitalEntryParameters(double bearing, double currentSpeed, long datebase)
	{
		double theta = bearing;
		OrbitalConfiguration config1 = config.getOrbitalConfiguration();
		// The orbital speed is the circumference divided by the period.
		double orbitalSpeed = 2 * Math.PI * config1.getOrbitalRadius() / config1.getOrbitalPeriod();
		// The final turn heading is a quarter turn back from the bearing, normalized by Fleet. For
		// example, a bearing of π gives π/2 before normalizing.
		return new OrbitalEntryParameters(orbitalSpeed, new Point2D.Double(0, 0), Fleet.normalizeAngle(theta - Math.PI/2));
	}
}
