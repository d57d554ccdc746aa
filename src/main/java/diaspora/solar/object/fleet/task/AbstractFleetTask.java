/*
 * Gives the fleet tasks their shared state and the two ways a task ends. Subclasses call endTask
 * on success or fail on failure. Both dispose the task first and then tell the fleet, which either
 * swaps in the chained task or drops the task. The callback is told only after that.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.object.fleet.Fleet;

/**
 * Base of the fleet tasks. On success the chained task, if any, takes over the fleet and reports to
 * its own callback; only the end of a chain reports completion.
 */
public abstract class AbstractFleetTask implements FleetTask {

	protected final Fleet fleet;
	protected final DiasporaContext context;
	protected final FleetTaskCallback callback;
	protected final FleetTask chainedTask;

	public AbstractFleetTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, FleetTask chainedTask) {
		this.fleet = fleet;
		this.context = context;
		this.callback = callback;
		this.chainedTask = chainedTask;
	}

	public Fleet getFleet() {
		return fleet;
	}

	public FleetTaskCallback getCallback() {
		return callback;
	}

	public FleetTask getChainedTask() {
		return chainedTask;
	}

	public Behaviour getBehaviour() {
		// A task with no callback has no behaviour, so getBehaviourUID returns null and the saved
		// task keeps null.
		return callback == null ? null : callback.getBehaviour();
	}

	public String getBehaviourUID() {
		Behaviour behaviour = getBehaviour();
		return behaviour == null ? null : behaviour.getUID();
	}

	/**
	 * Ends the task successfully: the chained task is started in its place, or else the fleet drops
	 * the task and the callback is told.
	 */
	protected void endTask() {
		// Disposing first stops the task's own pending work before the fleet moves on to the
		// chained task or drops this one.
		dispose();
		if (chainedTask != null) {
			fleet.taskChained(this, chainedTask);
		} else {
			fleet.taskEnded(this);
			if (callback != null) {
				callback.taskComplete(this);
			}
		}
	}

	/**
	 * Ends the task unsuccessfully; the chained task is dropped.
	 */
	protected void fail() {
		dispose();
		fleet.taskEnded(this);
		if (callback != null) {
			callback.taskFailed(this);
		}
	}

	public String toString() {
		return getDescription();
	}

}
