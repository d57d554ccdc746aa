/*
 * Asks the fleet to fly to a point and waits for the fleet to report that its last motion segment
 * is done, which ends the task; a negative result from moveTo fails it at once.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Flies the fleet to a point of its system, where it comes to rest; the task ends on arrival.
 */
public class MoveToTask extends AbstractFleetTask {

	private final double targetX;
	private final double targetY;
	/**
	 * The speed asked for at the point; it is kept with the saved task, and the fleet arrives at
	 * rest.
	 */
	private final double targetSpeed;

	public MoveToTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, double targetX, double targetY, double targetSpeed) {
		super(fleet, context, callback, null);
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetSpeed = targetSpeed;
	}

	public void start() {
		if (fleet.moveTo(targetX, targetY) < 0) {
			fail();
		}
	}

	public void dispose() {
		//nothing pending: the fleet only reports the end of its motion to its current task
	}

	public String getDescription() {
		return String.format("move to (%.0f, %.0f)", targetX, targetY);
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		// Completion comes only from the fleet's report, so a task replaced before arrival never
		// completes.
		endTask();
	}

	public RecoverableTask getRecoverableTask() {
		// The saved form carries no chain, since this task never has one.
		return new RecoverableMoveToTask(getBehaviourUID(), targetX, targetY, targetSpeed, null);
	}

	public SolarModel getDestination() {
		// The target point lies in the fleet's current system.
		return fleet.getSolarModel();
	}

	public double getTargetX() {
		return targetX;
	}

	public double getTargetY() {
		return targetY;
	}

	public double getTargetSpeed() {
		return targetSpeed;
	}

}
