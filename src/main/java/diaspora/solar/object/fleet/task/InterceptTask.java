/*
 * Chases a target fleet. start marks the fleet as intercepting and, when the target is in another
 * system, launches a jump. interceptTick then watches for the target's destruction or a move to a
 * new system. Any running jump is held in changeSystemSubTask, and the jump's callback checks that
 * reference, so only the current jump can clear it or fail the intercept.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pursues a target fleet. Within one system the interception manager steers the fleet and reports
 * through interceptTick; when the target is in another system the fleet jumps after it.
 */
public class InterceptTask extends AbstractFleetTask {

	protected final Fleet target;
	protected final double range;
	/**
	 * The target's system when last seen, so a jump starts once each time the target moves rather
	 * than on every tick.
	 */
	protected SolarModel lastTargetSolarModel = null;
	/**
	 * The jump that follows the target into another system, while one runs.
	 */
	protected final AtomicReference<FleetTask> changeSystemSubTask = new AtomicReference<FleetTask>();

	public InterceptTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Fleet target, double range) {
		super(fleet, context, callback, null);
		this.target = target;
		this.range = range;
	}

	public Fleet getTarget() {
		return target;
	}

	public double getRange() {
		return range;
	}

	/**
	 * Fails at once when the target is gone or the fleet cannot move.
	 */
	public void start() {
		// The negated comparison also fails a fleet whose acceleration is NaN, not just one whose
		// acceleration is zero or negative.
		if (target.isDestroyed() || !(fleet.getAcceleration() > 0)) {
			fail();
			return;
		}
		fleet.setIntercepting(target);
		SolarModel targetModel = target.getSolarModel();
		lastTargetSolarModel = targetModel;
		if (targetModel != null && targetModel != fleet.getSolarModel()) {
			bestJump(targetModel);
		}
	}

	/**
	 * Starts a jump toward the given system, replacing any earlier one. The jump reports to this
	 * task: a failed jump fails the intercept.
	 */
	protected void bestJump(SolarModel targetModel) {
		// Clearing the reference before disposing means the old jump's callbacks no longer match
		// it, so they cannot fail this task.
		FleetTask previous = changeSystemSubTask.getAndSet(null);
		if (previous != null) {
			previous.dispose();
		}
		final FleetTask jump = fleet.calculateGeneralJump(targetModel, null, new FleetTaskCallback() {
			public void taskComplete(FleetTask task) {
				changeSystemSubTask.compareAndSet(task, null);
			}

			public void taskFailed(FleetTask task) {
				if (changeSystemSubTask.compareAndSet(task, null)) {
					fail();
				}
			}

			public void taskInterrupted(FleetTask interrupter) {
				//do nothing
			}

			public Behaviour getBehaviour() {
				return InterceptTask.this.getBehaviour();
			}

			public void recover(FleetTask task) {
				//do nothing
			}
		});
		// Set before start: a jump that ends inside start must already be in the reference for its
		// callback to act.
		changeSystemSubTask.set(jump);
		jump.start();
	}

	/**
	 * Called periodically by the interception manager with the predicted time to the intercept and
	 * the distance between the fleets then.
	 */
	public void interceptTick(long timeUntilIntercept, double distAtIntercept, long distThreshold) {
		if (target.isDestroyed()) {
			fail();
			// The fleet is stopped after fail, which has already disposed the task and cleared the
			// intercept.
			fleet.stop();
			return;
		}
		SolarModel targetModel = target.getSolarModel();
		if (targetModel != fleet.getSolarModel() && targetModel != lastTargetSolarModel) {
			lastTargetSolarModel = targetModel;
			bestJump(targetModel);
		}
	}

	/**
	 * True while the manager must not steer the fleet toward the target itself.
	 */
	public boolean overrideInterceptTracking() {
		// While the fleets are in different systems the jump moves the fleet, not the manager.
		return target.getSolarModel() != fleet.getSolarModel();
	}

	public Color getInterceptIndicatorColor() {
		return Color.RED;
	}

	public void dispose() {
		FleetTask jump = changeSystemSubTask.getAndSet(null);
		if (jump != null) {
			jump.dispose();
		}
		fleet.clearIntercept(target);
	}

	public String getDescription() {
		return "intercept " + target.getName();
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	public RecoverableTask getRecoverableTask() {
		return new RecoverableInterceptTask(getBehaviourUID(), target.getUID(), range, null);
	}

	public String getTargetUID() {
		return target.getUID();
	}

	public SolarModel getDestination() {
		return target.getSolarModel();
	}

}
