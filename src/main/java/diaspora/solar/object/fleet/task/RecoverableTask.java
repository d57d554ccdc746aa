/*
 * Declares the saved form of a fleet task. Implementations keep UIDs and times, and recover turns
 * them back into a live FleetTask for a fleet and destination model, recovering the task from
 * getChainedTask along with it.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * The saved form of a fleet task, holding UIDs instead of references.
 */
public interface RecoverableTask {

	/**
	 * Rebuilds the task; null when what it refers to no longer exists.
	 */
	FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                  RecoveryYellowPages recoveryYellowPages, boolean omitIntercept);

	String getBehaviourUID();

	RecoverableTask getChainedTask();
}
