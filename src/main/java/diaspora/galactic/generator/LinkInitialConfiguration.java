/*
 * Describes one end of a link between two systems. It is built with both identities and placed
 * later through setPosition, and until then its radius and bearing are both zero. The orbit
 * getters report a circle with a fixed epoch and a very long period, so whatever moves bodies
 * along their orbits leaves the link almost where it was put.
 */
package diaspora.galactic.generator;

/**
 * One end of an arterial link: the link object in this system that leads to the foreign system.
 * It sits on a circle round the centre of the system, at the bearing of the foreign system, and
 * drifts so slowly that it keeps that bearing for the length of any game.
 */
public class LinkInitialConfiguration {
	/**
	 * About 262144 years of 2^32 millans.
	 */
	private static final long DRIFT_PERIOD = 1L << 50;

	private final String uid;
	private final String foreignBaseName;
	private final String foreignUID;
	private int orbitRadius;
	private double angle;

	public LinkInitialConfiguration(String uid, String foreignBaseName, String foreignUID) {
		this.uid = uid;
		this.foreignBaseName = foreignBaseName;
		this.foreignUID = foreignUID;
	}

	/**
	 * Places the link once both systems are known.
	 * @param orbitRadius the distance from the centre of this system
	 * @param angle the bearing of the foreign system, in radians
	 */
	public void setPosition(int orbitRadius, double angle) {
		this.orbitRadius = orbitRadius;
		this.angle = angle;
	}

	public String getUID() {
		return uid;
	}

	public String getForeignUID() {
		return foreignUID;
	}

	public long getOrbitalPeriod() {
		return DRIFT_PERIOD;
	}

	public long getOrbitalEpoch() {
		return 0L;
	}

	public int getOrbitMajor() {
		// The orbit is given by its full width, so the major and minor axes are both twice the
		// radius: a radius of 3000 gives 6000 for each, which makes the orbit a circle.
		return orbitRadius * 2;
	}

	public int getOrbitMinor() {
		return orbitRadius * 2;
	}

	public double getAngle() {
		return angle;
	}
}
