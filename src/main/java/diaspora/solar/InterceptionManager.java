/*
 * init schedules poll on the context's executor and dispose cancels it. Each poll takes BigLock's
 * lock, measures the game time passed since the previous poll, gathers the intercepting fleets,
 * then checks each pair; lastTime is the only state carried between polls.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.game.GameState;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.engagement.AutoEngagement;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps track of fleet encounters. While the game is active it polls every fleet that is
 * intercepting another: it feeds the fleet's {@link InterceptTask} the predicted closest approach,
 * and when a fleet comes within {@link Fleet#RANGE} of a target its faction is hostile towards
 * before the next poll, it settles the meeting with an {@link AutoEngagement}.
 */
public class InterceptionManager
{
	/** Real-time interval between two polls, in milliseconds. */
	private static final long POLL_MILLIS = 100;

	private DiasporaContext context;
	private ScheduledFuture<?> future;
	/**
	 * Long.MIN_VALUE marks that no poll has read the clock yet, which makes the first step zero.
	 */
	private long lastTime = Long.MIN_VALUE;

	/** Starts polling on the context's async executor. */
	public void init(DiasporaContext context)
	{
		this.context = context;
		// Fixed delay counts from the end of one poll, so a slow poll delays the next instead of
		// letting runs stack up.
		future = context.getAsyncExecutorService().scheduleWithFixedDelay(new Runnable()
		{
			public void run()
			{
				try
				{
					poll();
				}
				catch (RuntimeException e)
				{
					// A failure in one poll must not cancel the schedule.
					java.util.logging.Logger.getLogger(InterceptionManager.class.getName()).log(java.util.logging.Level.WARNING, "interception poll failed", e);
				}
			}
		}, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
	}

	/** Stops polling. */
	public void dispose()
	{
		if (future != null)
		{
			// false lets a poll already running finish, rather than interrupting it while it holds
			// the lock.
			future.cancel(false);
			future = null;
		}
	}

	private void poll()
	{
		if (context.getGameStatusManager().getGameState() != GameState.ACTIVE)
		{
			return;
		}
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try
		{
			long time = context.getClock().getTimeInMillans();
			// Nothing moves while the clock stands still.
			if (time == lastTime)
			{
				return;
			}
			// The game time one poll covers: a meeting predicted further off waits for a later poll.
			long step = lastTime == Long.MIN_VALUE ? 0 : time - lastTime;
			// Example: a previous time of 10000 and a clock of 10250 give a step of 250.
			lastTime = time;
			List<Fleet> intercepting = new ArrayList<Fleet>();
			for (Faction faction : context.getFactionManager().getFactions())
			{
				for (Fleet fleet : faction.getFleets())
				{
					if (fleet.getIntercepting() != null && !fleet.isDestroyed())
					{
						intercepting.add(fleet);
					}
				}
			}
			// Engagements destroy fleets, so the fleets are gathered before any is checked.
			for (Fleet fleet : intercepting)
			{
				Fleet target = fleet.getIntercepting();
				// Rechecked because an engagement earlier in this poll may have destroyed this
				// fleet.
				if (target != null && !fleet.isDestroyed())
				{
					checkIntercept(fleet, target, time, step);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	private void checkIntercept(Fleet fleet, Fleet target, long time, long step)
	{
		FleetTask task = fleet.getTask();
		// Positions in different solar models cannot be compared, so a departed target is handled
		// like a destroyed one, reported with the largest time and distance.
		if (target.isDestroyed() || target.getSolarModel() != fleet.getSolarModel())
		{
			// The task itself decides what to do about a lost or departed target.
			if (task instanceof InterceptTask)
			{
				((InterceptTask)task).interceptTick(Long.MAX_VALUE, Double.MAX_VALUE, (long)Math.ceil(Fleet.RANGE));
			}
			return;
		}

		Point2D.Double p = getPosition(fleet, time);
		Point2D.Double q = getPosition(target, time);
		double rx = q.x - p.x;
		double ry = q.y - p.y;
		double vx = target.getSpeed()*Math.cos(target.getAngle()) - fleet.getSpeed()*Math.cos(fleet.getAngle());
		double vy = target.getSpeed()*Math.sin(target.getAngle()) - fleet.getSpeed()*Math.sin(fleet.getAngle());
		// Closest approach of the two within the next poll, each held to its present course and speed.
		double vv = vx*vx + vy*vy;
		// Minimising |r + v·t| gives t = -(r·v)/|v|², clamped to 0..step; example: r = (100, 0), v
		// = (-1, 0) gives t = 100, so a step of 250 keeps 100 and distance 0, while a step of 50
		// stops at 50, distance 50. Moving apart or no relative motion gives t = 0 and the present
		// distance.
		double t = (vv > 0) ? Math.min(step, Math.max(0, -(rx*vx + ry*vy) / vv)) : 0;
		double dx = rx + vx*t;
		double dy = ry + vy*t;
		double distAtIntercept = Math.sqrt(dx*dx + dy*dy);

		// The task hears the estimate on every poll, whether or not an engagement follows.
		if (task instanceof InterceptTask)
		{
			((InterceptTask)task).interceptTick((long)Math.min(t, Long.MAX_VALUE), distAtIntercept, (long)Math.ceil(Fleet.RANGE));
		}

		if (distAtIntercept < Fleet.RANGE && !fleet.isDestroyed() && !target.isDestroyed()
			&& fleet.getFaction() != null && target.getFaction() != null
			&& fleet.getFaction().isHostileTowards(target.getFaction()))
		{
			// Resolving may destroy fleets, which is why the list was gathered first and each
			// fleet is rechecked.
			new AutoEngagement(fleet, target, context).resolve();
		}
	}

	private static Point2D.Double getPosition(Fleet fleet, long time)
	{
		// Mapping the origin through the fleet's transform gives its position at that time.
		Point2D.Double p = new Point2D.Double(0, 0);
		fleet.getPositionalTransform(time).transform(p, p);
		return p;
	}
}
