/*
 * Rebuilds a star orbit task from its saved form. recover finds the star by UID in the destination
 * model, recovers the chained task first and builds a StarOrbitTask holding it. The saved orbital
 * configuration goes back to the task, together with the arrival time, only when an arrival was
 * recorded. A missing model, or a UID that no longer names an OrbitableStar, gives null.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Saved form of a star orbit order: the star by UID, the orbit to enter and the planned arrival.
 */
public class RecoverableStarOrbitTask extends AbstractRecoverableTask {

	private final String starUID;
	/**
	 * Read by recover only together with a positive arrivalTime; otherwise it is left unused.
	 */
	private final OrbitalConfiguration orbitalConfiguration;
	private final long arrivalTime;

	public RecoverableStarOrbitTask(String behaviourUID, String starUID, OrbitalConfiguration orbitalConfiguration, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.starUID = starUID;
		this.orbitalConfiguration = orbitalConfiguration;
		this.arrivalTime = arrivalTime;
	}

	public String getStarUID() {
		return starUID;
	}

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfiguration;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		if (destinationModel != null) {
			final SolarObject star = destinationModel.getByUID(starUID);
			// instanceof is also false for null, so a star gone from the model gives null instead
			// of a task.
			if (star instanceof OrbitableStar) {
				final FleetTask chained = getChainedTask() == null ? null
					: getChainedTask().recover(fleet, context, destinationModel, callback, recoveryYellowPages, omitIntercept);
				final StarOrbitTask task = new StarOrbitTask(fleet, context, callback, (OrbitableStar) star, chained);
				// A chained task not yet started has no arrival to wait for
				if (arrivalTime > 0) {
					task.recover(orbitalConfiguration, arrivalTime);
				}
				return task;
			}
		}
		return null;
	}

}
