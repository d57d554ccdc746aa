/*
 * A star of a generated system, with its class, mass, radius and temperature added to the common
 * orbit data. The class alone decides whether the body is shown as a star or as a black hole.
 */
package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObjectType;

/**
 * A star of a generated system. A lone star sits still at the centre (period 0); the two stars of
 * a binary orbit their common centre. The orbital configuration is the orbit offered to fleets.
 */
public class StarInitialConfiguration extends OrbitingBodyInitialConfiguration {
	private final StarType starType;
	private final int solarMass;
	private final double solarRadius;
	private final int temperature;

	public StarInitialConfiguration(String uid, String name, StarType starType, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, int solarMass, double solarRadius, int temperature, OrbitalConfiguration orbitalConfiguration) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, angle, orbitalConfiguration);
		this.starType = starType;
		this.solarMass = solarMass;
		this.solarRadius = solarRadius;
		this.temperature = temperature;
	}

	public StarType getStarType() {
		return starType;
	}

	/**
	 * A Q star is a black hole.
	 */
	public SolarObjectType getSolarObjectType() {
		// Only StarType.Q maps to a black hole. Every other class, including the ones that cannot
		// support life, maps to an ordinary star.
		return starType == StarType.Q ? SolarObjectType.BlackHole : SolarObjectType.Star;
	}

	public int getSolarMass() {
		return solarMass;
	}

	public double getSolarRadius() {
		return solarRadius;
	}

	public int getTemperature() {
		return temperature;
	}
}
