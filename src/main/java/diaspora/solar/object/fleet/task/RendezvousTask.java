/*
 * Extends interception so that, on reaching a target fleet, the fleet performs a RendezvousAction
 * and ends the task. interceptTick receives the predicted interception time and distance and
 * chooses between three paths. It follows the target to another system, acts once within range,
 * or, when the target orbits a body other than a star, runs a RelativeOrbitTask sub-task on that
 * body whose completion also triggers the rendezvous. The sub-task is kept in orbitSubTask and is
 * disposed whenever the target's situation no longer matches it.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.Star;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.OrbitingConfiguration;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.time.DiasporaClock;

import java.awt.Color;

public class RendezvousTask extends InterceptTask {

	private RelativeOrbitTask orbitSubTask = null;
	private final RendezvousAction action;
	/**
	 * Cleared by dispose; isActiveJoinTask reports true only while this is set and the action is a
	 * join.
	 */
	protected boolean isActive = true;

	public RendezvousTask(Fleet fleet, final DiasporaContext context, FleetTaskCallback callback, Fleet target, double range, RendezvousAction action) {
		super(fleet, context, callback, target, range);
		this.action = action;
	}

	public void dispose() {
		super.dispose();
		isActive = false;
		if (orbitSubTask != null) {
			orbitSubTask.dispose();
		}
	}

	/**
	 * The inherited intercept tracking is overridden while an orbit sub-task runs or while the
	 * target is in another system.
	 */
	public boolean overrideInterceptTracking() {
		return orbitSubTask != null || target.getSolarModel() != fleet.getSolarModel();
	}

	public String getDescription() {
		return "rendevous with " + target.getName();
	}

	public Color getInterceptIndicatorColor() {
		return Color.GREEN;
	}

	private void doRendezvous() {
		action.doRendezvous(fleet, target);
		endTask();
	}

	private void createOrbitSubTask(Orbitable orbitable, long timeInMillans) {
		DiasporaClock clock = context.getClock();
		// The callback ties the sub-task back to this task. Completion performs the rendezvous and
		// clears the fleet's task, and failure builds a new sub-task on the same body.
		orbitSubTask = new RelativeOrbitTask(fleet, context, new FleetTaskCallback() {
			public void taskInterrupted(FleetTask interrupter) {
				//do nothing
			}

			public void taskComplete(FleetTask task) {
				doRendezvous();
				fleet.setTask(null);
			}

			public void taskFailed(FleetTask task) {
				createOrbitSubTask(orbitable, clock.getTimeInMillans());
			}

			public Behaviour getBehaviour() {
				return callback.getBehaviour();
			}

			public void recover(FleetTask newTask) {
				callback.recover(newTask);
			}
		}, orbitable, null) {
			// Overrides retry so that a failed distance check builds a new sub-task, replacing
			// orbitSubTask, rather than restarting the old one.
			public void retry() {
				createOrbitSubTask(orbitable, clock.getTimeInMillans());
			}
		};
		orbitSubTask.start();
	}

	public void interceptTick(long timeUntilIntercept, double distAtIntercept, long distThreshold) {
		// A destroyed target makes the task fail, and the fleet halts.
		if (target.isDestroyed()) {
			fail();
			fleet.stop();
			return;
		}
		if (target.getSolarModel() != fleet.getSolarModel()) {
			SolarModel targetModel = target.getSolarModel();
			// Only a change in the target's system triggers a new jump plan. The pending
			// system-change sub-task is disposed first so that two jumps are never pending.
			if (targetModel != lastTargetSolarModel) {
				FleetTask task;
				if ((task = changeSystemSubTask.get()) != null) {
					task.dispose();
				}
				lastTargetSolarModel = targetModel;
				bestJump(targetModel);
			}
		} else if (distAtIntercept < range) {
			//fleet is next to target
			if (orbitSubTask != null) {
				// Any orbit sub-task is dropped before acting so that its completion cannot
				// trigger a second rendezvous.
				orbitSubTask.dispose();
				orbitSubTask = null;
			}
			doRendezvous();
			fleet.stop();
		} else {  //need to intercept target
			OrbitingConfiguration otherOrbitConfig = target.getOrbitingConfiguration();
			if (otherOrbitConfig != null && otherOrbitConfig instanceof RelativeOrbitingConfiguration) {
				RelativeOrbitingConfiguration otherConfig = (RelativeOrbitingConfiguration) otherOrbitConfig;
				// When the target orbits a non-star body, a sub-task is created only if none
				// exists or the existing one is for another body, so repeated ticks reuse it. When
				// the target is in a star orbit or not orbiting at all, the sub-task is cleared
				// and plain interception is left.
				if (!(otherConfig.getOrbitable() instanceof Star)) {
					//target is orbiting a planet
					if (orbitSubTask == null || orbitSubTask.getOrbitable() != otherConfig.getOrbitable()) {
						if (orbitSubTask != null) {
							orbitSubTask.dispose();
						}
						createOrbitSubTask(otherConfig.getOrbitable(), timeUntilIntercept);
					}
				} else if (orbitSubTask != null) {
					orbitSubTask.dispose();
					orbitSubTask = null;
				}
			} else if (orbitSubTask != null) {
				orbitSubTask.dispose();
				orbitSubTask = null;
			}
		}

	}

	/**
	 * Saves the target UID, range and action so RecoverableRendezvousTask can rebuild this task;
	 * the orbit sub-task itself is not saved.
	 */
	public RecoverableTask getRecoverableTask() {
		return new RecoverableRendezvousTask(getBehaviourUID(), target.getUID(), range, action, chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getTargetUID() {
		return target.getUID();
	}

	public RendezvousAction getAction() {
		return action;
	}

	public void inhabitantTick() {
		action.inhabitantTick();
	}

	public boolean isActiveJoinTask() {
		return isActive && action instanceof JoinRendezvousAction;
	}

}
