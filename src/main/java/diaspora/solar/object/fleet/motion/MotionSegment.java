/*
 * Describes one constant-acceleration leg and evaluates it at any time. The constructor fixes the
 * leg's start state. getNavigationalConfiguration clamps the queried time to the leg, gets the
 * distance from getDistance and writes the point, speed and bearing into a configuration the
 * caller supplies, so one configuration object can be reused across queries.
 */
package diaspora.solar.object.fleet.motion;

/**
 * One leg of a {@link MotionPlan}: a straight run along a fixed bearing from a start point, at a
 * constant acceleration (negative to brake) for a fixed duration.
 */
public class MotionSegment
{
	private final long startTime;
	private final long duration;
	private final double startX;
	private final double startY;
	private final double bearing;
	private final double startSpeed;
	private final double acceleration;

	public MotionSegment(long startTime, long duration, double startX, double startY, double bearing,
		double startSpeed, double acceleration)
	{
		this.startTime = startTime;
		// A negative duration becomes zero, so getEndTime never precedes getStartTime and such a
		// leg always reports its start point.
		this.duration = Math.max(0, duration);
		this.startX = startX;
		this.startY = startY;
		this.bearing = bearing;
		this.startSpeed = startSpeed;
		this.acceleration = acceleration;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return startTime + duration;
	}

	public double getBearing()
	{
		return bearing;
	}

	public long getDuration()
	{
		return duration;
	}

	public double getStartX()
	{
		return startX;
	}

	public double getStartY()
	{
		return startY;
	}

	public double getStartSpeed()
	{
		return startSpeed;
	}

	public double getAcceleration()
	{
		return acceleration;
	}

	/** Gets the distance covered after <code>elapsed</code> millans, clamped to the segment. */
	private double getDistance(double elapsed)
	{
		// Uses s = v0*t + a*t*t/2 with t in millans; no clamping happens here, so the caller must
		// pass an elapsed time that lies within the leg.
		return startSpeed*elapsed + 0.5*acceleration*elapsed*elapsed;
	}

	/**
	 * Fills <code>configuration</code> with the position, speed and bearing at <code>time</code>.
	 * Times before the segment give its start and times after it give its end.
	 */
	public void getNavigationalConfiguration(long time, NavigationalConfiguration configuration)
	{
		// Clamps to [0, duration]: with startSpeed 2, acceleration -0.5 and a time 4 millans past
		// the start, elapsed is 4, distance is 2*4 - 0.25*16 = 4 and speed is 2 - 2 = 0.
		double elapsed = Math.min(Math.max(0, time - startTime), duration);
		double distance = getDistance(elapsed);
		configuration.setNullified(false);
		configuration.setX(startX + distance*Math.cos(bearing));
		configuration.setY(startY + distance*Math.sin(bearing));
		// Speed is floored at zero rather than reported as negative.
		configuration.setSpeed(Math.max(0, startSpeed + acceleration*elapsed));
		configuration.setBearing(bearing);
	}
}
