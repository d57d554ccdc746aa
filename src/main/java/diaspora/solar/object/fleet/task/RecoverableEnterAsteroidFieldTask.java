/*
 * Rebuilds an enter-field task on load. It finds the field among the given system's objects,
 * recovers any chained task against the same system and restores the scheduled arrival.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Saved form of an order to enter a resource field: the field by UID and the planned arrival.
 */
public class RecoverableEnterAsteroidFieldTask extends AbstractRecoverableTask {

	private final String fieldUID;
	private final long arrivalTime;

	public RecoverableEnterAsteroidFieldTask(String behaviourUID, String fieldUID, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.fieldUID = fieldUID;
		this.arrivalTime = arrivalTime;
	}

	public String getFieldUID() {
		return fieldUID;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		// Returns null when there is no system or when the UID does not name a resource field
		// there, so the chained task is not rebuilt either.
		if (destinationModel != null) {
			final SolarObject field = destinationModel.getByUID(fieldUID);
			if (field instanceof OrbitalResourceField) {
				// The chained task is rebuilt first because the constructor takes it.
				final FleetTask chained = getChainedTask() == null ? null
					: getChainedTask().recover(fleet, context, destinationModel, callback, recoveryYellowPages, omitIntercept);
				// The rebuilt task is not started; recoverArrivalTime schedules its arrival run
				// directly.
				final EnterAsteroidFieldTask task = new EnterAsteroidFieldTask(fleet, context, callback, (OrbitalResourceField) field, chained);
				// A chained task not yet started has no arrival to wait for
				if (arrivalTime > 0) {
					task.recoverArrivalTime(arrivalTime);
				}
				return task;
			}
		}
		return null;
	}

}
