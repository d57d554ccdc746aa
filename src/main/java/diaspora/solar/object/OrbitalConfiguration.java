/*
 * Holds an orbit radius and a period in milliseconds, and derives speed as circumference divided
 * by period.
 */
package diaspora.solar.object;

public final class OrbitalConfiguration
{
	private final double orbitalRadius;
	private final long orbitalPeriod;
	
	public OrbitalConfiguration(double orbitalRadius, long orbitalPeriodMillis)
	{
		this.orbitalRadius = orbitalRadius;
		this.orbitalPeriod = orbitalPeriodMillis;
	}

	public final double getOrbitalRadius()
	{
		return orbitalRadius;
	}

	public final long getOrbitalPeriod()
	{
		return orbitalPeriod;
	}

	public final double getOrbitalSpeed()
	{
		// This is double division, so a zero period yields Infinity, or NaN if the radius is also
		// zero.
		return 2 * Math.PI * orbitalRadius / orbitalPeriod;
	}
	
	
}
