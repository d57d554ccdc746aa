/*
 * Rebuilds a jump on load by looking up the destination system by UID and recovering the chained
 * task against it.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Saved form of a jump: the destination by UID and the task chained after it.
 */
public class RecoverableJumpTask extends AbstractRecoverableTask {

	private final String destinationUID;
	/**
	 * Carried through save and load unchanged and handed back to the rebuilt JumpTask.
	 */
	private final String routeConstraint;

	public RecoverableJumpTask(String behaviourUID, String destinationUID, String routeConstraint, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.destinationUID = destinationUID;
		this.routeConstraint = routeConstraint;
	}

	public String getDestinationUID() {
		return destinationUID;
	}

	public String getRouteConstraint() {
		return routeConstraint;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel destinationModel, FleetTaskCallback callback,
	                         RecoveryYellowPages recoveryYellowPages, boolean omitIntercept) {
		// An unknown destination gives null, which drops the chained task too.
		final SolarModel destination = recoveryYellowPages.getSolarModel(destinationUID);
		if (destination == null) {
			return null;
		}
		final FleetTask chained = getChainedTask() == null ? null
			: getChainedTask().recover(fleet, context, destination, callback, recoveryYellowPages, omitIntercept);
		return new JumpTask(fleet, context, callback, destination, routeConstraint, chained);
	}

}
