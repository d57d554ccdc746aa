/*
 * Holds the three values that fix a generated cluster and derives from the system count the radius
 * the main systems are scattered in. Instances never change once built, and two keys holding equal
 * values are still different keys.
 */
package diaspora.galactic.generator;

/**
 * Identifies a cluster: the generator version, the seed and the number of main systems. Frames
 * compare keys by reference, so this class keeps the identity equality of Object.
 */
public class GalaxyGeneratorKey {
	/**
	 * Systems are placed at least 50000 units apart with a radius uniform in [0, extent), without
	 * an attempt cap; an extent of 50000 * sqrt(n) leaves room for all of them, and keeps the
	 * three-digit ring of the names below 1000 for rogues out to 1.5 times the extent.
	 */
	private static final double EXTENT_PER_ROOT_SYSTEM = 50000.0d;

	private final int version;
	private final long seed;
	private final int totalSolarSystems;

	public GalaxyGeneratorKey(int version, long seed, int totalSolarSystems) {
		this.version = version;
		this.seed = seed;
		this.totalSolarSystems = totalSolarSystems;
	}

	public int getVersion() {
		return version;
	}

	public long getSeed() {
		return seed;
	}

	public int getTotalSolarSystems() {
		return totalSolarSystems;
	}

	/**
	 * The radius within which the main systems are placed.
	 */
	public double getClusterExtent() {
		// The extent grows with the square root of the count, so the area grows in step with the
		// count: 100 systems give 50000 * 10 = 500000 and 400 systems give 1000000, while a count
		// of zero gives 0.
		return EXTENT_PER_ROOT_SYSTEM * Math.sqrt(totalSolarSystems);
	}

	public String toString() {
		return String.format("v%d seed %d, %d systems", version, seed, totalSolarSystems);
	}
}
