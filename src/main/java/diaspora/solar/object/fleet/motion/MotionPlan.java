package diaspora.solar.object.fleet.motion;

import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;

import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Plans fleet motion as a list of {@link MotionSegment}s: brake to a halt along the current
 * heading, then turn and accelerate towards the destination for half the run and brake for the
 * other half, arriving at rest. Speeds are in solar units per millan and accelerations in solar
 * units per millan squared.
 */
public final class MotionPlan
{
	/** The most passes made to find where a moving target will be at arrival. */
	private static final int MAX_ITERATIONS = 64;

	/** Plans longer than this many millans (about 256 years) count as unreachable. */
	private static final long MAX_DURATION = 1L << 40;

	private MotionPlan()
	{
	}

	/** Gets the bearing of the vector (dx, dy), in radians, as {@link Math#atan2(double, double)}. */
	public static double getBearing(double dx, double dy)
	{
		return Math.atan2(dy, dx);
	}

	/**
	 * Gets the time at which the plan ends, or <code>time</code> if it is empty.
	 */
	public static long getETA(LinkedList segments, long time)
	{
		if (segments == null || segments.isEmpty())
		{
			return time;
		}
		return Math.max(time, ((MotionSegment)segments.getLast()).getEndTime());
	}

	/**
	 * Fills <code>configuration</code> from the segment of the plan that covers <code>time</code>;
	 * after the plan's end it holds the end point. An empty plan leaves it nullified.
	 */
	public static void getNavigationalConfiguration(LinkedList segments, long time, NavigationalConfiguration configuration)
	{
		configuration.setNullified(true);
		if (segments == null)
		{
			return;
		}
		for (Object o : segments)
		{
			MotionSegment segment = (MotionSegment)o;
			segment.getNavigationalConfiguration(time, configuration);
			if (time < segment.getEndTime())
			{
				return;
			}
		}
	}

	/**
	 * Plans a course from (x, y), heading <code>angle</code> at <code>speed</code>, to the orbit of
	 * <code>target</code>, meeting it where it will be on arrival.
	 * @return the segments, or <code>null</code> if the fleet cannot accelerate or cannot catch the
	 * 		target
	 */
	public static LinkedList<MotionSegment> getOrbitMotionPlan(double x, double y, double angle, double speed,
		double acceleration, Orbitable target, long time)
	{
		if (!(acceleration > 0) || target == null)
		{
			return null;
		}
		LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
		Point2D.Double start = addBraking(segments, x, y, angle, speed, acceleration, time);
		long departure = getETA(segments, time);
		double radius = target.getOrbitalConfiguration().getOrbitalRadius();

		long arrival = departure;
		Point2D.Double aim = null;
		boolean converged = false;
		for (int i = 0; i < MAX_ITERATIONS; i++)
		{
			aim = getOrbitEntryPoint(target, radius, start, arrival);
			long duration = getTravelTime(start.distance(aim), acceleration);
			if (duration < 0)
			{
				return null;
			}
			long next = departure + duration;
			// Close enough when the estimate moves by no more than a thousandth of the run.
			if (Math.abs(next - arrival) <= Math.max(2, duration / 1000))
			{
				arrival = next;
				converged = true;
				break;
			}
			arrival = next;
		}
		if (!converged)
		{
			return null;
		}
		aim = getOrbitEntryPoint(target, radius, start, arrival);
		addRun(segments, start, aim, departure, arrival - departure);
		return segments;
	}

	/**
	 * Plans a course from (x, y), heading <code>angle</code> at <code>speed</code>, to the nearest
	 * point of the circle of the configuration's radius about the system's centre.
	 * @return the segments, or <code>null</code> if the fleet cannot accelerate
	 */
	public static LinkedList<MotionSegment> getMiningMotionPlan(double x, double y, double angle, double speed,
		double acceleration, OrbitalConfiguration configuration, long time)
	{
		if (!(acceleration > 0) || configuration == null)
		{
			return null;
		}
		LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
		Point2D.Double start = addBraking(segments, x, y, angle, speed, acceleration, time);
		long departure = getETA(segments, time);
		double bearing = (start.x == 0 && start.y == 0) ? angle : getBearing(start.x, start.y);
		double radius = configuration.getOrbitalRadius();
		Point2D.Double aim = new Point2D.Double(radius*Math.cos(bearing), radius*Math.sin(bearing));
		long duration = getTravelTime(start.distance(aim), acceleration);
		if (duration < 0)
		{
			return null;
		}
		addRun(segments, start, aim, departure, duration);
		return segments;
	}

	/**
	 * Adds a segment that brakes from <code>speed</code> to a halt and returns where the fleet
	 * stops.
	 */
	private static Point2D.Double addBraking(LinkedList<MotionSegment> segments, double x, double y, double angle,
		double speed, double acceleration, long time)
	{
		if (!(speed > 0))
		{
			return new Point2D.Double(x, y);
		}
		long duration = (long)Math.ceil(speed / acceleration);
		double deceleration = speed / duration;
		MotionSegment braking = new MotionSegment(time, duration, x, y, angle, speed, -deceleration);
		segments.add(braking);
		NavigationalConfiguration end = new NavigationalConfiguration();
		braking.getNavigationalConfiguration(braking.getEndTime(), end);
		return new Point2D.Double(end.getX(), end.getY());
	}

	/**
	 * Adds the two halves of a run from rest to rest between the points, taking
	 * <code>duration</code> millans in all.
	 */
	private static void addRun(LinkedList<MotionSegment> segments, Point2D.Double from, Point2D.Double to,
		long departure, long duration)
	{
		double distance = from.distance(to);
		double bearing = getBearing(to.x - from.x, to.y - from.y);
		long half = duration / 2;
		if (half <= 0 || distance == 0)
		{
			segments.add(new MotionSegment(departure, duration, to.x, to.y, bearing, 0, 0));
			return;
		}
		// Exactly the acceleration that covers the distance in the rounded time.
		double acceleration = distance / ((double)half * half);
		double topSpeed = acceleration * half;
		Point2D.Double middle = new Point2D.Double((from.x + to.x) / 2, (from.y + to.y) / 2);
		segments.add(new MotionSegment(departure, half, from.x, from.y, bearing, 0, acceleration));
		segments.add(new MotionSegment(departure + half, half, middle.x, middle.y, bearing, topSpeed, -acceleration));
	}

	/**
	 * Gets the point at <code>radius</code> from the target's position at <code>time</code>, on
	 * the side facing <code>from</code>.
	 */
	private static Point2D.Double getOrbitEntryPoint(Orbitable target, double radius, Point2D.Double from, long time)
	{
		Point2D.Double centre = new Point2D.Double(0, 0);
		target.getPositionalTransform(time).transform(centre, centre);
		double dx = from.x - centre.x;
		double dy = from.y - centre.y;
		double distance = Math.sqrt(dx*dx + dy*dy);
		if (distance == 0)
		{
			return new Point2D.Double(centre.x + radius, centre.y);
		}
		return new Point2D.Double(centre.x + dx*radius/distance, centre.y + dy*radius/distance);
	}

	/**
	 * Gets the millans needed to cover <code>distance</code> from rest to rest, accelerating for
	 * the first half and braking for the second; -1 if it is too long.
	 */
	private static long getTravelTime(double distance, double acceleration)
	{
		double half = Math.ceil(Math.sqrt(distance / acceleration));
		if (Double.isNaN(half) || half*2 > MAX_DURATION)
		{
			return -1;
		}
		return 2 * (long)half;
	}
}
