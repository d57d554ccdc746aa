/*
 * Makes the fleet stop and completes within start, so no motion is left for
 * lastMotionSegmentsComplete or dispose to handle.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Halts the fleet where it is and ends at once; an orbit is kept.
 */
public class StopTask extends AbstractFleetTask {

	public StopTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback) {
		super(fleet, context, callback, null);
	}

	public void start() {
		fleet.stop();
		endTask();
	}

	public void dispose() {
		//nothing pending
	}

	public String getDescription() {
		return "stop";
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	public RecoverableTask getRecoverableTask() {
		// Only the behaviour UID is saved: the task is built with no chained task, so there is no
		// chain to save.
		return new RecoverableStopTask(getBehaviourUID());
	}

	public SolarModel getDestination() {
		// The fleet's own system: a stop goes nowhere.
		return fleet.getSolarModel();
	}

}
