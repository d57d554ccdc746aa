/*
 * Rebuilds a relative orbit task from its saved form. recover looks the orbitable up by UID in the
 * destination model, recovers the chained task first and then builds the new task around it. The
 * saved arrival time is handed back only when one was recorded. A missing destination model, or a
 * UID that no longer names an Orbitable, gives null, as RecoverableTask allows.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Saved form of an orbit order: the orbitable by UID and the planned arrival time.
 */
public class RecoverableRelativeOrbitTask extends AbstractRecoverableTask {

	/**
	 * Resolved only against the destination model passed to recover, not the fleet's current
	 * system.
	 */
	private final String orbitableUID;
	private final long arrivalTime;

	public RecoverableRelativeOrbitTask(String behaviourUID, String orbitableUID, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.orbitableUID = orbitableUID;
		this.arrivalTime = arrivalTime;
	}

	public String getOrbitableUID() {
		return orbitableUID;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		if (destinationModel != null) {
			// instanceof is also false for null, so a UID absent from the model falls through to
			// return null.
			final SolarObject orbitable = destinationModel.getByUID(orbitableUID);
			if (orbitable instanceof Orbitable) {
				// A chained task that cannot be recovered gives null here, and this task is still
				// built, just without a successor.
				final FleetTask chained = getChainedTask() == null ? null
					: getChainedTask().recover(fleet, context, destinationModel, callback, recoveryYellowPages, omitIntercept);
				final RelativeOrbitTask task = new RelativeOrbitTask(fleet, context, callback, (Orbitable) orbitable, chained);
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
