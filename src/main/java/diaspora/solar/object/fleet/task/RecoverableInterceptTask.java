/*
 * Holds a saved intercept order as plain values (target UID and range) and rebuilds a live
 * InterceptTask from them on recovery. recover looks up the target fleet through the recovery
 * directory. It returns null when there is no destination model or no such fleet, so callers must
 * handle a missing task.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableInterceptTask extends AbstractRecoverableTask {

	private final String targetUID;
	private final double range;

	public RecoverableInterceptTask(String behaviourUID, String targetUID, double range, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.targetUID = targetUID;
		this.range = range;
	}

	public String getTargetUID() {
		return targetUID;
	}

	public double getRange() {
		return range;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		if (destinationModel != null) {
			Fleet target = recoveryYellowPages.getFleet(targetUID);
			if (target != null) {
				InterceptTask interceptTask = new InterceptTask(fleet, context, callback, target, range);
				// When omitIntercept is set, the task is still built but the fleet is not marked
				// as intercepting the target.
				if (!omitIntercept) {
					fleet.setIntercepting(target);
				}
				return interceptTask;
			}
		}
		return null;
	}

}
