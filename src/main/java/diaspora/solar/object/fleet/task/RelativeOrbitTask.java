/*
 * Moves a fleet to a planet or other Orbitable and then locks it into a
 * RelativeOrbitingConfiguration around that body. start plans a motion path with MotionPlan, hands
 * it to the fleet, and schedules an OrbitEntryRunnable at the computed arrival time. That runnable
 * calls checkEnterOrbit, which measures the fleet's offset from the body and either fixes the
 * orbit and ends the task or calls retry, which by default runs start again. start deactivates any
 * earlier runnable before planning, and dispose deactivates the current one so that a stale
 * callback does nothing. Subclasses can override retry and getOrbitingConfiguration.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.OrbitingConfiguration;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.logging.Logger;

public class RelativeOrbitTask extends AbstractFleetTask {

	private static final Logger logger = Logger.getLogger(RelativeOrbitTask.class.getName());

	private final Orbitable orbitable;
	/**
	 * Absolute clock time at which orbit entry is checked; it is set by start or
	 * recoverArrivalTime and saved by getRecoverableTask.
	 */
	private long arrivalTime;
	private OrbitEntryRunnable currentRunnable = null;

	public RelativeOrbitTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Orbitable orbitable, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.orbitable = orbitable;
	}

	public Orbitable getOrbitable() {
		return orbitable;
	}

	@Override
	public void start() {
		// Deactivate the previously scheduled entry check so a restart, for example through retry,
		// cannot leave two checks firing.
		if (currentRunnable != null) {
			currentRunnable.dispose();
		}
		final long time = context.getClock().getTimeInMillans();
		OrbitingConfiguration orbitingConfig = fleet.getOrbitingConfiguration();
		// If the fleet is already in a relative orbit around this exact body, there is nothing to
		// do and the task completes at once.
		if (orbitingConfig != null && orbitingConfig instanceof RelativeOrbitingConfiguration &&
			((RelativeOrbitingConfiguration) orbitingConfig).getOrbitable() == orbitable) {
			endTask();
			return;
		}
		Planet linkedPlanet = fleet.getLinkedPlanet();
		// A fleet linked to the very planet it should orbit is unlinked on both sides. It is then
		// put straight into an orbit with the planet's own period and radius, start time 0 and
		// phase 0.
		if (linkedPlanet != null && linkedPlanet == orbitable) {
			OrbitalConfiguration planetOrbitConfig = linkedPlanet.getOrbitalConfiguration();
			long period = planetOrbitConfig.getOrbitalPeriod();
			double radius = planetOrbitConfig.getOrbitalRadius();
			fleet.setLinkedPlanet(null);
			linkedPlanet.removeLinkedFleet(fleet);
			RelativeOrbitingConfiguration config = new RelativeOrbitingConfiguration(linkedPlanet, 0, period, radius, 0);
			fleet.setOrbitingConfiguration(config);
			endTask();
			return;
		}
		LinkedList motionSegments = MotionPlan.getOrbitMotionPlan(fleet.getX(), fleet.getY(),
		                                                          fleet.getAngle(), fleet.getSpeed(),
		                                                          fleet.getAcceleration(), orbitable, time);
		// If no plan can reach the body, the task fails rather than scheduling anything.
		if (motionSegments == null) {
			fail();
			return;
		}
		arrivalTime = MotionPlan.getETA(motionSegments, time);
		fleet.setMotionSegments(motionSegments, time);
		currentRunnable = new OrbitEntryRunnable();
		context.getTaskManager().scheduleAbsolute(currentRunnable, arrivalTime);
	}

	/**
	 * Used after loading: it reschedules the entry check at a saved time without replanning motion
	 * or touching the fleet's segments.
	 */
	public void recoverArrivalTime(long arrivalTime) {
		this.arrivalTime = arrivalTime;
		currentRunnable = new OrbitEntryRunnable();
		context.getTaskManager().scheduleAbsolute(currentRunnable, arrivalTime);
	}

	private void checkEnterOrbit() {
		OrbitalConfiguration orbitalConfig = orbitable.getOrbitalConfiguration();
		long period = orbitalConfig.getOrbitalPeriod();
		double radius = orbitalConfig.getOrbitalRadius();
		// The orbit start time is the planned arrival time, not the current clock. The body's
		// position is taken at that same time, so the offset is measured from where the body is
		// then.
		long timeInMillans = arrivalTime;
		AffineTransform destTransform = orbitable.getPositionalTransform(arrivalTime);
		Point2D.Double dest = new Point2D.Double(0, 0);
		destTransform.transform(dest, dest);
		double offsetY = fleet.getY() - dest.y;
		double offsetX = fleet.getX() - dest.x;
		// The time compared here is wall-clock time, not game time. When this check is skipped,
		// the orbit is accepted at whatever distance the fleet is.
		if (System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
			//only validate the distance when the fleet has been drawn recently
			double targetRatio = Math.sqrt((offsetX * offsetX) + (offsetY * offsetY)) / radius;
			//the faster the clock runs, the larger the allowed deviation from the orbital radius
			int rate = context.getClock().getRate();
			// Example: with radius 100 and an offset of 135 the ratio is 1.35. That is accepted at
			// rate 8192 or more (0.5 to 1.5), but it triggers a retry at 4096 (0.7 to 1.3) and
			// below (0.8 to 1.2).
			if (rate >= 8192) {
				//difference cap of 50%
				if (targetRatio < (double) .5 || targetRatio > (double) 1.5) {
					retry();
					return;
				}
			} else if (rate >= 4096) {
				//difference cap of 30%
				if (targetRatio < (double) .7 || targetRatio > (double) 1.3) {
					retry();
					return;
				}
			} else {
				//difference cap of 20%
				if (targetRatio < (double) .8 || targetRatio > (double) 1.2) {
					retry();
					return;
				}
			}
		}
		// The bearing from the body to the fleet becomes the orbit's starting phase, so the fleet
		// enters the orbit where it already is.
		final double atan2Ratio = MotionPlan.getBearing(offsetX, offsetY);
		OrbitingConfiguration orbitConfig = getOrbitingConfiguration(timeInMillans, period, radius, atan2Ratio);
		fleet.setOrbitingConfiguration(orbitConfig);
		endTask();
	}

	/**
	 * Replans from the current position; RendezvousTask overrides this to build a fresh sub-task
	 * instead.
	 */
	protected void retry() {
		start();
	}

	/**
	 * Hook that lets subclasses supply a different orbiting configuration built from the same
	 * measured values.
	 */
	protected OrbitingConfiguration getOrbitingConfiguration(long timeInMillans, long period, double radius, double atan2Ratio) {
		return new RelativeOrbitingConfiguration(orbitable, timeInMillans, period, radius, atan2Ratio);
	}

	public void dispose() {
		if (currentRunnable != null) {
			currentRunnable.dispose();
			currentRunnable = null;
		}
	}

	public String getDescription() {
		return "orbit " + orbitable.getName();
	}

	/**
	 * Orbit entry is driven by the scheduled runnable, not by the end of the motion segments.
	 */
	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	/**
	 * Saves the body by UID and the arrival time so recovery can call recoverArrivalTime; the
	 * chained task is saved recursively.
	 */
	public RecoverableTask getRecoverableTask() {
		return new RecoverableRelativeOrbitTask(getBehaviourUID(), orbitable.getUID(), arrivalTime,
		                                        chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getOrbitableUID() {
		return orbitable.getUID();
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public SolarModel getDestination() {
		return orbitable.getSolarModel();
	}

	/**
	 * Scheduled callback that runs checkEnterOrbit at arrival. Its active flag lets dispose cancel
	 * it without unscheduling it.
	 */
	private final class OrbitEntryRunnable implements Runnable {

		private boolean active = true;

		public void dispose() {
			active = false;
		}

		public void run() {
			if (active) {
				// A fleet destroyed in transit never enters orbit, and the task is left
				// unfinished.
				if (fleet.isDestroyed()) {
					return;
				}
				checkEnterOrbit();
			}
		}

	}

}
