/*
 * Drives agent arbitration from game time. init schedules a runnable that reschedules itself with
 * the task manager, and each run walks every faction's agents and calls their tick.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.time.TimeUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ticks every agent of every faction at a fixed game-time interval, on the task manager's thread.
 */
public class AgentManager {
	private static final Logger logger = Logger.getLogger(AgentManager.class.getName());
	/**
	 * An hour of game time between ticks.
	 */
	public static final long TICK_MILLANS = TimeUtil.MILLANS_PER_DAY / 24;

	/**
	 * Set by init; the ticker reads it, so init must run before the first tick.
	 */
	private DiasporaContext context;

	/**
	 * Schedules the first tick; the task manager runs it once the game has started.
	 */
	public void init(DiasporaContext context) {
		this.context = context;
		context.getTaskManager().scheduleRelative(ticker, TICK_MILLANS);
	}

	/**
	 * Ticks each agent once. A failing agent is logged and the others go on.
	 */
	public void tick() {
		// The faction and agent collections are read without BigLock; each agent takes the lock
		// inside its own tick.
		for (Faction faction : context.getFactionManager().getFactions()) {
			for (Agent agent : faction.getAgentsSet()) {
				try {
					agent.tick();
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Agent " + agent.getName() + " failed to tick", e);
				}
			}
		}
	}

	/**
	 * Each run schedules exactly one successor, so calling init twice would double the tick rate.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			try {
				tick();
			} finally {
				// Rescheduling in finally keeps the cycle going even when a tick throws.
				context.getTaskManager().scheduleRelative(ticker, TICK_MILLANS);
			}
		}
	};
}
