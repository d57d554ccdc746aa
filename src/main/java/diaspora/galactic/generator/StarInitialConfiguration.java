package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObjectType;

/**
 * A star of a generated system. A lone star sits still at the centre (period 0); the two stars of
 * a binary orbit their common centre. The orbital configuration is the orbit offered to fleets.
 */
public class StarInitialConfiguration {
	private final String uid;
	private final String name;
	private final StarType starType;
	private final long orbitalPeriod;
	private final long orbitalEpoch;
	private final int orbitMajor;
	private final int orbitMinor;
	private final double angle;
	private final int solarMass;
	private final double solarRadius;
	private final int temperature;
	private final OrbitalConfiguration orbitalConfiguration;

	public StarInitialConfiguration(String uid, String name, StarType starType, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, int solarMass, double solarRadius, int temperature, OrbitalConfiguration orbitalConfiguration) {
		this.uid = uid;
		this.name = name;
		this.starType = starType;
		this.orbitalPeriod = orbitalPeriod;
		this.orbitalEpoch = orbitalEpoch;
		this.orbitMajor = orbitMajor;
		this.orbitMinor = orbitMinor;
		this.angle = angle;
		this.solarMass = solarMass;
		this.solarRadius = solarRadius;
		this.temperature = temperature;
		this.orbitalConfiguration = orbitalConfiguration;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public StarType getStarType() {
		return starType;
	}

	/**
	 * A Q star is a black hole.
	 */
	public SolarObjectType getSolarObjectType() {
		return starType == StarType.Q ? SolarObjectType.BlackHole : SolarObjectType.Star;
	}

	public long getOrbitalPeriod() {
		return orbitalPeriod;
	}

	public long getOrbitalEpoch() {
		return orbitalEpoch;
	}

	public int getOrbitMajor() {
		return orbitMajor;
	}

	public int getOrbitMinor() {
		return orbitMinor;
	}

	public double getAngle() {
		return angle;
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

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfiguration;
	}
}
