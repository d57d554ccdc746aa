/*
 * Mutable holder that motion code fills in place with a fleet's position, speed and bearing; the
 * nullified flag tells readers whether the other fields hold anything.
 */
package diaspora.solar.object.fleet.motion;

/**
 * A fleet's position, speed and bearing at one time; filled in by orbits and motion segments. A
 * nullified configuration holds no position.
 */
public class NavigationalConfiguration
{
	/**
	 * A new configuration starts nullified; MotionSegment clears the flag before it writes a
	 * position.
	 */
	private boolean nullified = true;
	private double x;
	private double y;
	private double speed;
	private double bearing;

	public boolean isNullified()
	{
		return nullified;
	}

	public void setNullified(boolean nullified)
	{
		this.nullified = nullified;
	}

	public double getX()
	{
		return x;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public double getY()
	{
		return y;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	/** Gets the speed in solar units per millan. */
	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	/** Gets the bearing in radians, as for {@link Math#atan2(double, double)}. */
	public double getBearing()
	{
		return bearing;
	}

	public void setBearing(double bearing)
	{
		this.bearing = bearing;
	}
}
