/*
 * Contract between a fleet and the order it runs: the fleet starts the task and passes on the end
 * of its motion, and the task can be asked for a saved form and a destination.
 */
package diaspora.solar.object.fleet.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * An order a fleet carries out: started by the fleet, disposed when it is replaced or cleared.
 */
public interface FleetTask {

	void start();

	/**
	 * Stops any pending work of the task; it must not report to its callback.
	 */
	void dispose();

	String getDescription();

	/**
	 * Called by the fleet when the last of its motion segments has been travelled.
	 */
	void lastMotionSegmentsComplete(long time, long arrivalTime);

	/**
	 * Gives a saved form that can rebuild the task, chain included, on load.
	 */
	RecoverableTask getRecoverableTask();

	/**
	 * The system the task leads to.
	 */
	SolarModel getDestination();

	/**
	 * The behaviour that issued the task, or null.
	 */
	Behaviour getBehaviour();

	Fleet getFleet();
}
