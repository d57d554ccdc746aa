/*
 * Lets whoever issued a fleet task hear whether it completed, failed or was replaced, and get it
 * back after a load.
 */
package diaspora.solar.object.fleet.task;

import diaspora.agent.behaviour.Behaviour;

/**
 * Told how a fleet task ends. A task replaced by another reports taskInterrupted with the new task.
 */
public interface FleetTaskCallback {

	void taskComplete(FleetTask task);

	void taskFailed(FleetTask task);

	void taskInterrupted(FleetTask interrupter);

	/**
	 * The behaviour behind the callback, or null.
	 */
	Behaviour getBehaviour();

	/**
	 * Gives the callback the task rebuilt for it on load.
	 */
	void recover(FleetTask task);
}
