/*
 * Shared base for the generated stars, planets and moons. It stores the identity, the parameters
 * of the body's own orbit and the orbit offered to fleets, unchanged and without checks.
 * Subclasses add their physical data and pass these values through the protected constructor.
 */
package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;

/**
 * A star, planet or moon of a generated system: its identity, its own orbit and the orbit offered
 * to fleets around it.
 */
public abstract class OrbitingBodyInitialConfiguration {
	private final String uid;
	private final String name;
	private final long orbitalPeriod;
	private final long orbitalEpoch;
	private final int orbitMajor;
	private final int orbitMinor;
	private final double angle;
	/**
	 * The orbit fleets take around this body, kept apart from the body's own orbit in the fields
	 * above.
	 */
	private final OrbitalConfiguration orbitalConfiguration;

	protected OrbitingBodyInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, OrbitalConfiguration orbitalConfiguration) {
		this.uid = uid;
		this.name = name;
		this.orbitalPeriod = orbitalPeriod;
		this.orbitalEpoch = orbitalEpoch;
		this.orbitMajor = orbitMajor;
		this.orbitMinor = orbitMinor;
		this.angle = angle;
		this.orbitalConfiguration = orbitalConfiguration;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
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

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfiguration;
	}
}
