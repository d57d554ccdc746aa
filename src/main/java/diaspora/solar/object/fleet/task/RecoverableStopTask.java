/*
 * Rebuilds a stop task, which refers to no object and chains nothing, so recover ignores the
 * destination model and never gives null.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Saved form of a stop order.
 */
public class RecoverableStopTask extends AbstractRecoverableTask {

	public RecoverableStopTask(String behaviourUID) {
		// Null chain: a stop ends at once, so nothing follows it.
		super(behaviourUID, null);
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		return new StopTask(fleet, context, callback);
	}

}
