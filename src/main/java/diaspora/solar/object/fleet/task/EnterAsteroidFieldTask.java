/*
 * Plans the fleet's flight to a resource field, schedules itself for the planned arrival and, when
 * the task manager runs it, turns the finished flight into an orbit. start plans the motion and
 * records arrivalTime. run, under the global lock, moves the fleet to its arrival position, builds
 * the orbit there and ends the task. The fleet's end-of-motion report is ignored. dispose only
 * clears isActive, which the scheduled run checks, so a disposed task leaves the fleet alone.
 */
package diaspora.solar.object.fleet.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Flies the fleet along a mining plan to the middle of a resource field and, at arrival, puts it in
 * orbit about the system's centre within the field.
 */
public class EnterAsteroidFieldTask extends AbstractFleetTask implements Runnable {

	private final OrbitalResourceField field;
	/**
	 * Zero until start or recoverArrivalTime sets it; the saved task relies on this to tell a
	 * started task from one still waiting in a chain.
	 */
	private long arrivalTime;
	private boolean isActive = true;

	public EnterAsteroidFieldTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, OrbitalResourceField field, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.field = field;
	}

	public OrbitalResourceField getField() {
		return field;
	}

	public void start() {
		// The fleet already orbits this field, so the task ends at once, which also starts any
		// chained task.
		if (fleet.getOrbiting() == field) {
			endTask();
			return;
		}
		final long time = context.getClock().getTimeInMillans();
		LinkedList motionSegments = MotionPlan.getMiningMotionPlan(fleet.getX(), fleet.getY(), fleet.getAngle(),
		                                                           fleet.getSpeed(), fleet.getAcceleration(),
		                                                           field.getOrbitalConfiguration(), time);
		// With no plan the task fails and the fleet's motion is left as it was.
		if (motionSegments == null) {
			fail();
			return;
		}
		arrivalTime = MotionPlan.getETA(motionSegments, time);
		fleet.setMotionSegments(motionSegments, time);
		context.getTaskManager().scheduleAbsolute(this, arrivalTime);
	}

	/**
	 * Used on load: reschedules the saved arrival without planning new motion.
	 */
	public void recoverArrivalTime(long arrivalTime) {
		this.arrivalTime = arrivalTime;
		context.getTaskManager().scheduleAbsolute(this, arrivalTime);
	}

	public void run() {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (isActive && !fleet.isDestroyed()) {
				fleet.updatePosition(arrivalTime);
				final OrbitalConfiguration config = field.getOrbitalConfiguration();
				// The orbit's starting angle is the bearing of the fleet's arrival position, so
				// the orbit begins where the flight ended.
				final double theta = MotionPlan.getBearing(fleet.getX(), fleet.getY());
				fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(field, arrivalTime, config.getOrbitalPeriod(), theta,
				                                                                 config.getOrbitalRadius(), config.getOrbitalSpeed()));
				endTask();
			}
		} finally {
			lock.unlock();
		}
	}

	public void dispose() {
		isActive = false;
	}

	public String getDescription() {
		return "enter " + field.getName();
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	public RecoverableTask getRecoverableTask() {
		return new RecoverableEnterAsteroidFieldTask(getBehaviourUID(), field.getUID(), arrivalTime,
		                                             chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public SolarModel getDestination() {
		return field.getSolarModel();
	}

}
