/*
 * Saved form of a rendezvous: the target fleet UID, the range and the RendezvousAction to perform,
 * rebuilt into a RendezvousTask by recover. Recovery needs both a destination model and a target
 * fleet found in the recovery directory; otherwise it returns null and nothing is touched.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RendezvousAction;

public class RecoverableRendezvousTask extends AbstractRecoverableTask {

	private final String targetUID;
	private final double range;
	private final RendezvousAction action;

	public RecoverableRendezvousTask(String behaviourUID, String targetUID, double range, RendezvousAction action, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.targetUID = targetUID;
		this.range = range;
		this.action = action;
	}

	public String getTargetUID() {
		return targetUID;
	}

	public double getRange() {
		return range;
	}

	public RendezvousAction getAction() {
		return action;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		if (destinationModel != null) {
			Fleet target = recoveryYellowPages.getFleet(targetUID);
			if (target != null) {
				// The action is recovered first, against the same directory, so it can resolve
				// whatever it refers to before the new task is built around it.
				action.recover(context, recoveryYellowPages);
				RendezvousTask rendezvousTask = new RendezvousTask(fleet, context, callback, target, range, action);
				// Skipped when omitIntercept is set, which leaves the fleet's intercept marker
				// untouched while still returning the task.
				if (!omitIntercept) {
					fleet.setIntercepting(target);
				}
				return rendezvousTask;
			}
		}
		return null;
	}

}
