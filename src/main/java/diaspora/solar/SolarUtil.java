/*
 * Holds a static helper that positions an orbit ellipse so that one focus lies at the origin.
 */
package diaspora.solar;

/**
 * Geometry helpers for solar orbits.
 */
public final class SolarUtil
{
	private SolarUtil()
	{
	}

	/**
	 * Gets the distance from the vertex of an ellipse to its nearer focus, so that an ellipse
	 * drawn from -result places its focus at the origin.
	 * @param major the length of the major axis
	 * @param minor the length of the minor axis
	 */
	public static double getEllipseFocalPoint(int major, int minor)
	{
		double a = major/2d;
		// Dividing by 2d keeps odd axis lengths exact: a minor axis of 7 gives 3.5, not 3.
		double b = minor/2d;
		// A minor axis longer than the major one has no real focus on the x-axis; use the centre.
		if (b >= a)
		{
			return a;
		}
		// The result is the semi-major axis minus the focal distance sqrt(a²−b²). For example,
		// major 10 and minor 6 give a=5, b=3 and c=4, so the result is 1.
		return a - Math.sqrt(a*a - b*b);
	}
}
