/*
 * Stores a move order as a destination point and speed, plus the behaviour UID and chained task
 * held by the base class, and turns it back into a MoveToTask.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableMoveToTask extends AbstractRecoverableTask {

	private final double targetX;
	private final double targetY;
	private final double targetSpeed;

	public RecoverableMoveToTask(String behaviourUID, double targetX, double targetY, double targetSpeed, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetSpeed = targetSpeed;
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

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		// Unlike the target-based recoverable tasks, this one never returns null: it ignores the
		// destination model, directory and omitIntercept flag, since only fixed coordinates are
		// needed.
		return new MoveToTask(fleet, context, callback, targetX, targetY, targetSpeed);
	}

}
