/*
 * Holds a hull's performance figures, which are set once in the constructor and only read after
 * that. The one derived value is acceleration converted to multiples of standard gravity.
 */
package diaspora.solar.object.fleet.member;

/**
 * The performance of a hull: acceleration (m/s²), jump drive,
 * SEW and warp ranges, and its dredging and infrastructure factors. Static hulls have zero
 * acceleration and jump range.
 */
public class AttributeModel {

    /** Standard gravity, for acceleration in g. */
    public final static double G = 9.80665d;

    /**
     * In m/s²; getAccelerationInG divides it by G, and it is zero for static hulls.
     */
    private final double acceleration;

    /**
     * Zero for static hulls, like acceleration.
     */
    private final double jumpDriveRange;

    private final double sewRange;

    private final double dredgeFactor;

    private final double infrastructureFactor;

    private final double warpBoost;

    /**
     * Values are stored as given, with no range checks, so a zero or negative figure passes
     * through unchanged.
     */
    public AttributeModel(double acceleration, double jumpDriveRange, double sewRange, double dredgeFactor,
        double infrastructureFactor, double warpBoost) {
        this.acceleration = acceleration;
        this.jumpDriveRange = jumpDriveRange;
        this.sewRange = sewRange;
        this.dredgeFactor = dredgeFactor;
        this.infrastructureFactor = infrastructureFactor;
        this.warpBoost = warpBoost;
    }

    public double getAcceleration() {
        return acceleration;
    }

    /**
     * Divides by standard gravity, so 19.6133 m/s² gives 2.0, and a static hull's zero stays zero.
     */
    public double getAccelerationInG() {
        return acceleration / G;
    }

    public double getJumpDriveRange() {
        return jumpDriveRange;
    }

    public double getSEWRange() {
        return sewRange;
    }

    public double getDredgeFactor() {
        return dredgeFactor;
    }

    public double getInfrastructureFactor() {
        return infrastructureFactor;
    }

    public double getWarpBoost() {
        return warpBoost;
    }
}
