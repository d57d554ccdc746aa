/*
 * Contract for objects that can be orbited: they supply identity, orbit radius and period, a
 * position transform for a given time, and orbit entry parameters.
 */
package diaspora.solar.object;

import diaspora.solar.SolarModel;

import java.awt.geom.AffineTransform;

public interface Orbitable
{
	public String getUID();
	
	public String getName();
	
	public OrbitalConfiguration getOrbitalConfiguration();
	
	public AffineTransform getPositionalTransform(long datebase);

	public OrbitalEntryParameters getOrbitalEntryParameters(double bearing, double currentSpeed, long datebase);

	public SolarModel getSolarModel();
}
