/*
 * The intercept AIs share one loop run under BigLock. start stores the ActiveAI and executes tick,
 * which calls step and reschedules itself every STEP_MILLANS until step returns false. An
 * InterceptTask that completes or fails executes wake for one extra step. step checks the fleet,
 * rebuilds the list of live hostiles and issues a new InterceptTask only when it must retarget.
 * finish ends the ActiveAI, detaches it from the fleet and then calls the subclass's complete;
 * subclasses pick targets, usually through getStrongest or getWeakest.
 */
package diaspora.storyline.classic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.AI;
import diaspora.ai.ActiveAI;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.InterceptTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared engine of the intercept AIs. Every step, while the fleet stays alive in its system, it
 * keeps intercepting a hostile fleet there: the current target while it remains, otherwise one
 * chosen by the subclass. When no target is left, or the subclass chooses none, the AI ends,
 * frees the fleet and lets the subclass decide what the fleet does next.
 */
public abstract class AbstractInterceptAI implements AI {

	/**
	 * Targets are reconsidered every 1,048,576 millans, a sixteenth of a day.
	 */
	private static final long STEP_MILLANS = 1024l * 1024;

	protected final AbstractClassicFactionController owner;
	protected final DiasporaContext context;
	protected final Faction faction;
	protected final Fleet fleet;
	/**
	 * Set by start; step dereferences it, which holds because tick first runs from start.
	 */
	private ActiveAI activeAI;
	private Fleet target = null;

	/**
	 * The periodic step, rescheduled while the AI runs.
	 */
	private final Runnable tick = new Runnable() {

		@Override
		public void run() {
			// Rescheduling only on true means the tick chain stops as soon as the AI has ended.
			if (step()) {
				context.getTaskManager().scheduleRelative(this, STEP_MILLANS);
			}
		}

		@Override
		public String toString() {
			return AbstractInterceptAI.this.toString();
		}

	};

	/**
	 * An extra step between ticks.
	 */
	private final Runnable wake = new Runnable() {

		@Override
		public void run() {
			// Its result is ignored and it never reschedules, so wakes never multiply the periodic
			// ticks.
			step();
		}

		@Override
		public String toString() {
			return AbstractInterceptAI.this.toString();
		}

	};

	/**
	 * An intercept that completes or fails triggers an early step, so the next target is chosen
	 * at once.
	 */
	private final FleetTaskCallback interceptCallback = new FleetTaskCallback() {

		@Override
		public void taskInterrupted(FleetTask task) {
		}

		@Override
		public void taskComplete(FleetTask task) {
			context.getTaskManager().execute(wake);
		}

		@Override
		public void taskFailed(FleetTask task) {
			context.getTaskManager().execute(wake);
		}

		@Override
		public Behaviour getBehaviour() {
			return null;
		}

		@Override
		public void recover(FleetTask task) {
		}

	};

	protected AbstractInterceptAI(AbstractClassicFactionController owner,
			DiasporaContext context, Faction faction, Fleet fleet) {
		this.owner = owner;
		this.context = context;
		this.faction = faction;
		this.fleet = fleet;
	}

	@Override
	public void start(ActiveAI activeAI) {
		this.activeAI = activeAI;
		context.getTaskManager().execute(tick);
	}

	/**
	 * Picks the next target among the live hostile fleets in the system, never empty. Null ends
	 * the AI.
	 */
	protected abstract Fleet selectTarget(List<Fleet> hostiles);

	/**
	 * Runs once the AI has ended and released the fleet. The fleet may be destroyed.
	 */
	protected abstract void complete();

	/**
	 * Returns false once the AI has ended.
	 */
	private boolean step() {
		// All checks, selectTarget and complete (through finish) run under BigLock, which finally
		// releases even if they throw.
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// An AI ended from outside stops here without finish, so complete is not called for
			// it.
			if (!activeAI.isActive()) {
				return false;
			}
			final SolarModel solarModel = fleet.getSolarModel();
			// A destroyed fleet, one outside any system, or one now driven by another AI ends the
			// loop; complete still runs, so subclasses check isDestroyed themselves.
			if (fleet.isDestroyed() || solarModel == null
					|| fleet.getActiveAI() != activeAI) {
				finish();
				return false;
			}

			final List<Fleet> hostiles = new ArrayList<Fleet>();
			for (Fleet hostile : solarModel.getHostileFleets(faction)) {
				if (!hostile.isDestroyed()) {
					hostiles.add(hostile);
				}
			}

			// Retargets only when there is no target, it has left or died (so it is absent from
			// hostiles), or the fleet is no longer intercepting it; otherwise the running
			// InterceptTask is kept.
			if (target == null || !hostiles.contains(target)
					|| fleet.getIntercepting() != target) {
				// An empty list ends the AI without calling selectTarget, which therefore always
				// gets at least one fleet.
				target = hostiles.isEmpty() ? null : selectTarget(hostiles);
				if (target == null) {
					finish();
					return false;
				}
				fleet.setTask(new InterceptTask(fleet, context,
						interceptCallback, target, Fleet.RANGE));
			}
			return true;
		} finally {
			lock.unlock();
		}
	}

	private void finish() {
		activeAI.end();
		target = null;
		// Detaches the fleet's AI only while it is still this one, so a replacement AI is left
		// alone.
		if (fleet.getActiveAI() == activeAI) {
			fleet.setActiveAI(null);
		}
		complete();
	}

	/**
	 * The strongest of the fleets, or null for an empty list.
	 */
	protected static Fleet getStrongest(List<Fleet> fleets) {
		Fleet strongest = null;
		for (Fleet candidate : fleets) {
			// Strict comparison keeps the first of equals: threats 5, 8, 8 yield the first 8.
			if (strongest == null
					|| candidate.getThreat() > strongest.getThreat()) {
				strongest = candidate;
			}
		}
		return strongest;
	}

	/**
	 * The weakest of the fleets, or null for an empty list.
	 */
	protected static Fleet getWeakest(List<Fleet> fleets) {
		Fleet weakest = null;
		for (Fleet candidate : fleets) {
			if (weakest == null || candidate.getThreat() < weakest.getThreat()) {
				weakest = candidate;
			}
		}
		return weakest;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + faction.getName() + "/"
				+ fleet.getName() + "]";
	}

}
