/*
 * Turns metres into solar-space units by dividing by a fixed factor. For example, 1.0e9 metres
 * becomes 100 units.
 */
package diaspora.solar.object;

/**
 * Converts real-world lengths into solar-space units (pixels at a magnify factor of 1).
 * One unit is 10,000 km.
 */
public final class SolarScale
{
	/** Metres represented by one solar-space unit. */
	public static final double METRES_PER_PIXEL = 1.0e7;

	private SolarScale()
	{
	}

	public static double metresToPixels(double metres)
	{
		return metres / METRES_PER_PIXEL;
	}
}
