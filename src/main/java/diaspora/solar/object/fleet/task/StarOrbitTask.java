/*
 * Flies a fleet to a star's orbital path using MotionPlan's mining plan, then places it in an
 * AbsoluteOrbitingConfiguration around the star. The task is its own scheduled callback: start, or
 * recover after loading, schedules run at the arrival time. run then builds the orbit from the
 * stored orbital configuration and the fleet's bearing. dispose only clears isActive, so a run
 * that is still scheduled afterwards does nothing.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.util.LinkedList;

public class StarOrbitTask extends AbstractFleetTask implements Runnable {

	private final OrbitableStar star;
	private long arrivalTime;
	/**
	 * Taken from the star at construction; recover may replace it with a saved configuration.
	 */
	private OrbitalConfiguration orbitalConfig;
    protected boolean isActive = true;

	public StarOrbitTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, OrbitableStar star, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.star = star;
		orbitalConfig = star.getOrbitalConfiguration();
	}

	public OrbitableStar getStar() {
		return star;
	}

	public void start() {
		// If the fleet is already orbiting this star, the task completes at once without planning.
		if (fleet.getOrbiting() == star) {
			endTask();
			return;
		}
		final long time = context.getClock().getTimeInMillans();
		LinkedList motionSegments = MotionPlan.getMiningMotionPlan(fleet.getX(), fleet.getY(), fleet.getAngle(),
		                                                           fleet.getSpeed(), fleet.getAcceleration(),
		                                                           orbitalConfig, time);
		// If no plan reaches the star's orbit, the task fails and nothing is scheduled.
		if (motionSegments == null) {
			fail();
			return;
		}
		arrivalTime = MotionPlan.getETA(motionSegments, time);
		fleet.setMotionSegments(motionSegments, time);
		context.getTaskManager().scheduleAbsolute(this, arrivalTime);
	}

	public void recover(OrbitalConfiguration config, long arrivalTime) {
		if (config != null) {
			//keep the current config when none is given
			orbitalConfig = config;
		}
		// The saved arrival time is restored and run is rescheduled without replanning motion.
		this.arrivalTime = arrivalTime;
		context.getTaskManager().scheduleAbsolute(this, arrivalTime);
	}

	public void run() {
        if (isActive) {
            if (fleet.isDestroyed()) {
                return;
            }
            // Without an orbital configuration no orbit can be built, so run returns and the task
            // stays unfinished.
            if (orbitalConfig == null) {
                return;
            }
            // Unlike RelativeOrbitTask, the bearing uses the fleet's absolute coordinates with no
            // offset from the star's position.
            final double atan2Ratio = MotionPlan.getBearing(fleet.getX(), fleet.getY());
            AbsoluteOrbitingConfiguration config = new AbsoluteOrbitingConfiguration(star, arrivalTime, orbitalConfig.getOrbitalPeriod(), atan2Ratio, orbitalConfig.getOrbitalRadius(), orbitalConfig.getOrbitalSpeed());
            fleet.setOrbitingConfiguration(config);
            endTask();
        }
	}

	public void dispose() {
        isActive = false;
	}

	public String getDescription() {
		return "orbit " + star.getName();
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	/**
	 * Saves the orbital configuration and arrival time so recovery can call recover; the chained
	 * task is saved recursively.
	 */
	public RecoverableTask getRecoverableTask() {
		return new RecoverableStarOrbitTask(getBehaviourUID(), star.getUID(), orbitalConfig, arrivalTime,
		                                    chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getStarUID() {
		return star.getUID();
	}

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfig;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public SolarModel getDestination() {
		return star.getSolarModel();
	}

}
