/*
 * Plans are built by static methods only. Each planner first adds addBraking's segment and starts
 * from where and when the fleet stops. It then adds addRun's two halves and, for orbits, addTurn's
 * chords. getETA and getNavigationalConfiguration read a finished plan back. Orbit plans iterate,
 * because the arrival time fixes where the target is, which fixes the distance, which fixes the
 * arrival time again.
 */
package diaspora.solar.object.fleet.motion;

import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalEntryParameters;
import diaspora.solar.object.fleet.Fleet;

import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Plans fleet motion as a list of {@link MotionSegment}s: brake to a halt along the current
 * heading, then turn and accelerate towards the destination for half the run and brake for the
 * other half, arriving at rest (or, into an orbit, at the entry speed before the final turn).
 * Speeds are in solar units per millan and accelerations in solar units per millan squared.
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
		// Never earlier than time, so a plan that has already ended reports the time passed in.
		return Math.max(time, ((MotionSegment)segments.getLast()).getEndTime());
	}

	/**
	 * Fills <code>configuration</code> from the segment of the plan that covers <code>time</code>;
	 * after the plan's end it holds the end point. An empty plan leaves it nullified.
	 */
	public static void getNavigationalConfiguration(LinkedList segments, long time, NavigationalConfiguration configuration)
	{
		// Each segment, up to the first one ending after time, is asked to fill the configuration
		// in turn, so the last one asked decides the result.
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
	 * Plans a course from (x, y), heading <code>angle</code> at <code>speed</code>, into the orbit of
	 * <code>target</code> where it will be on arrival: a run to the orbit's circle about the
	 * target's final turn centre, reaching it along a tangent at the entry speed, then the final
	 * turn along the circle (clockwise, as fleets orbit) to the target's final turn angle.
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
		// duration stays -1 until a pass settles; from then on it holds the run time and
		// turnDuration holds the turn time.
		long duration = -1;
		long turnDuration = 0;
		for (int i = 0; i < MAX_ITERATIONS; i++)
		{
			Point2D.Double centre = new Point2D.Double(0, 0);
			target.getPositionalTransform(arrival).transform(centre, centre);
			OrbitalEntryParameters entry = target.getOrbitalEntryParameters(
				getBearing(start.x - centre.x, start.y - centre.y), 0, arrival);
			if (!(entry.speed >= 0) || Double.isInfinite(entry.speed))
			{
				return null;
			}
			double dx = start.x - entry.finalTurnCentre.x;
			double dy = start.y - entry.finalTurnCentre.y;
			double distance = Math.sqrt(dx*dx + dy*dy);
			// From a stop 20 from the centre of a circle of radius 10, acos(0.5) = π/3, so the aim
			// lies π/3 clockwise of the bearing to the stop, where a straight course touches the
			// circle. From inside the circle the aim is the point straight out along that bearing.
			double turnStart = getBearing(dx, dy) - (distance > radius ? Math.acos(radius / distance) : 0);
			Point2D.Double aim = new Point2D.Double(entry.finalTurnCentre.x + radius*Math.cos(turnStart),
				entry.finalTurnCentre.y + radius*Math.sin(turnStart));
			double turn = Fleet.normalizeAngle(turnStart - entry.finalTurnTheta);
			// Building happens on the pass after settling: the geometry is recomputed for the
			// updated arrival, while the run and turn times come from the settling pass.
			if (duration >= 0)
			{
				// The times have settled: the course is laid out for the target where it is then.
				addRun(segments, start, aim, departure, duration, entry.speed);
				addTurn(segments, entry.finalTurnCentre, radius, turnStart, turn, departure + duration, turnDuration);
				return segments;
			}
			long run = getTravelTime(start.distance(aim), acceleration, entry.speed);
			// Arc length over entry speed, rounded up: radius 10, a quarter turn and speed 0.5
			// give ceil(31.4) = 32 millans. At zero speed the turn takes no time.
			long turning = entry.speed > 0 ? (long)Math.ceil(radius * turn / entry.speed) : 0;
			if (run < 0 || turning > MAX_DURATION)
			{
				return null;
			}
			// next is the arrival this pass implies. It settles within max(2, a thousandth of the
			// plan), e.g. 50 for a 50,000-millan plan. Otherwise arrival moves by all of the
			// change on passes 0 to 7, by half on passes 8 to 15 and by a third on passes 16 to
			// 23, because i / 8 is integer division.
			long next = departure + run + turning;
			// Close enough when the estimate moves by no more than a thousandth of the plan.
			if (Math.abs(next - arrival) <= Math.max(2, (next - departure) / 1000))
			{
				// A settle on the 64th pass leaves no pass to build on, so the method returns
				// null.
				duration = run;
				turnDuration = turning;
			}
			// Every eighth pass takes a smaller share of the change, so an estimate that sways settles.
			arrival = duration >= 0 ? next : arrival + (next - arrival) / (1 + i / 8);
		}
		return null;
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
		// The nearest point of the circle lies on the bearing from the centre through the stop,
		// whether the stop is inside or outside the circle; at the centre itself the current
		// heading gives the bearing.
		Point2D.Double aim = new Point2D.Double(radius*Math.cos(bearing), radius*Math.sin(bearing));
		long duration = getTravelTime(start.distance(aim), acceleration, 0);
		if (duration < 0)
		{
			return null;
		}
		addRun(segments, start, aim, departure, duration, 0);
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
		// The time is rounded up to whole millans and the deceleration eased to fit: speed 5 and
		// acceleration 2 give 3 millans at 5/3, stopping exactly at the end.
		long duration = (long)Math.ceil(speed / acceleration);
		double deceleration = speed / duration;
		MotionSegment braking = new MotionSegment(time, duration, x, y, angle, speed, -deceleration);
		segments.add(braking);
		NavigationalConfiguration end = new NavigationalConfiguration();
		braking.getNavigationalConfiguration(braking.getEndTime(), end);
		return new Point2D.Double(end.getX(), end.getY());
	}

	/**
	 * Adds the two halves of a run from rest to <code>endSpeed</code> between the points, taking
	 * <code>duration</code> millans in all.
	 */
	private static void addRun(LinkedList<MotionSegment> segments, Point2D.Double from, Point2D.Double to,
		long departure, long duration, double endSpeed)
	{
		double distance = from.distance(to);
		double bearing = getBearing(to.x - from.x, to.y - from.y);
		// getTravelTime returns an even total, so the two halves add back to the duration. With no
		// half or no distance, the fleet just waits at the destination.
		long half = duration / 2;
		if (half <= 0 || distance == 0)
		{
			segments.add(new MotionSegment(departure, duration, to.x, to.y, bearing, 0, 0));
			return;
		}
		// Exactly the speed at halfway that covers the distance in the rounded time.
		double topSpeed = distance / half - endSpeed / 2;
		// The first half covers topSpeed·half/2 and the second covers (topSpeed +
		// endSpeed)·half/2; setting their sum to the distance gives topSpeed. Distance 100, half
		// 10 and end speed 0 give topSpeed 10, acceleration 1 and a midpoint 50 along.
		double midway = topSpeed * half / 2;
		Point2D.Double middle = new Point2D.Double(from.x + midway*Math.cos(bearing), from.y + midway*Math.sin(bearing));
		segments.add(new MotionSegment(departure, half, from.x, from.y, bearing, 0, topSpeed / half));
		segments.add(new MotionSegment(departure + half, half, middle.x, middle.y, bearing, topSpeed,
			(endSpeed - topSpeed) / half));
	}

	/**
	 * Adds the final turn: <code>turn</code> radians clockwise along the circle from
	 * <code>fromTheta</code>, as chords of at most a 32nd of a circle, in <code>duration</code>
	 * millans.
	 */
	private static void addTurn(LinkedList<MotionSegment> segments, Point2D.Double centre, double radius,
		double fromTheta, double turn, long departure, long duration)
	{
		// A quarter turn gives 8 chords; a turn of 0 or less gives none.
		int chords = (int)Math.ceil(turn / (Math.PI / 16));
		for (int i = 0; i < chords; i++)
		{
			double theta = fromTheta - turn * i / chords;
			long begin = departure + duration * i / chords;
			// Times are split by integer division, so the lengths add up to the duration exactly:
			// 30 millans over 8 chords give 3, 4, 4, 4, 3, 4, 4, 4.
			long length = departure + duration * (i + 1) / chords - begin;
			double chord = 2 * radius * Math.sin(turn / chords / 2);
			// Each chord runs from theta to theta minus one step, so its heading is the mid-angle
			// minus π/2, the clockwise direction there. Its speed is chord length over time, a
			// little below the arc speed.
			segments.add(new MotionSegment(begin, length, centre.x + radius*Math.cos(theta),
				centre.y + radius*Math.sin(theta), theta - turn / chords / 2 - Math.PI/2,
				length > 0 ? chord / length : 0, 0));
		}
	}

	/**
	 * Gets the millans needed to cover <code>distance</code> from rest to <code>endSpeed</code>,
	 * accelerating for the first half and braking for the second; -1 if it is too long.
	 */
	private static long getTravelTime(double distance, double acceleration, double endSpeed)
	{
		// Long enough that neither half needs more than the acceleration.
		double half = Math.ceil(Math.max(Math.sqrt(distance / acceleration), (0.75 * endSpeed
			+ Math.sqrt(Math.max(0, 0.5625 * endSpeed * endSpeed - acceleration * distance))) / acceleration));
		// half is the larger of two values. One is sqrt(distance / acceleration), the half-time of
		// a rest-to-rest run at full acceleration. The other is the larger root of acceleration·h²
		// − 1.5·endSpeed·h + distance = 0, where the second half's change of speed needs exactly
		// the acceleration. Distance 100, acceleration 1 and end speed 0 give half 10, so 20
		// millans.
		if (Double.isNaN(half) || half*2 > MAX_DURATION)
		{
			return -1;
		}
		return 2 * (long)half;
	}
}
