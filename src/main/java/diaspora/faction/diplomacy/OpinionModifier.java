/*
 * Holds one trigger's share of an opinion and the time it last changed. The trigger supplies both
 * the clamp bound and whether decay applies. set, increment and shrink stamp the given time, while
 * decay advances the stamp only by the whole periods it has used up.
 */
package diaspora.faction.diplomacy;

/**
 * One trigger's contribution to an opinion, clamped to plus or minus the trigger's maximum. The
 * time is that of the last change; a decaying trigger loses one point towards 0 for every
 * DECAY_PERIOD_MILLANS since then.
 */
public class OpinionModifier {
	/** 2^26 millans, four days. */
	public static final long DECAY_PERIOD_MILLANS = 1L << 26;

	private final OpinionModifierTrigger trigger;
	private int modifier;
	private long timeMillans;

	public OpinionModifier(OpinionModifierTrigger trigger, int modifier, long timeMillans) {
		this.trigger = trigger;
		this.modifier = clamp(modifier);
		this.timeMillans = timeMillans;
	}

	public OpinionModifierTrigger getTrigger() {
		return trigger;
	}

	public int getModifier() {
		return modifier;
	}

	public long getTimeMillans() {
		return timeMillans;
	}

	/**
	 * Applies the decay due by now and returns the new value. Triggers that do not decay are left
	 * unchanged.
	 */
	public int decay(long nowMillans) {
		// A zero modifier keeps its old stamp, as nothing is left to decay.
		if (!trigger.decays() || modifier == 0) {
			return modifier;
		}
		// Integer division: a clock behind the stamp, or less than one period past it, gives 0 and
		// changes nothing.
		final long periods = (nowMillans - timeMillans) / DECAY_PERIOD_MILLANS;
		if (periods > 0) {
			// Advancing by whole periods rather than to now keeps the remainder: modifier 5
			// stamped at 0 and read at 2.5 periods loses 2 points to become 3 and is stamped at 2
			// periods, so the next point goes after another half period.
			timeMillans += periods * DECAY_PERIOD_MILLANS;
			shrinkBy(periods);
		}
		return modifier;
	}

	public int set(int value, long nowMillans) {
		modifier = clamp(value);
		timeMillans = nowMillans;
		return modifier;
	}

	public int increment(int delta, long nowMillans) {
		// Adds to the current value, then clamps and restamps through set.
		return set(modifier + delta, nowMillans);
	}

	/**
	 * Moves the modifier towards 0 by the size of delta, never past 0.
	 */
	public int shrink(int delta, long nowMillans) {
		// Widening to long before abs keeps Integer.MIN_VALUE positive.
		shrinkBy(Math.abs((long) delta));
		timeMillans = nowMillans;
		return modifier;
	}

	/**
	 * Stops at 0 from either side, so a large amount never flips the sign; the result lies between
	 * 0 and the old value and so fits back into int.
	 */
	private void shrinkBy(long amount) {
		if (modifier > 0) {
			modifier = (int) Math.max(0, modifier - amount);
		}
		else if (modifier < 0) {
			modifier = (int) Math.min(0, modifier + amount);
		}
	}

	private int clamp(int value) {
		final int max = trigger.getMaxModifier();
		// With a maximum of 20, 35 becomes 20 and -35 becomes -20.
		return Math.max(-max, Math.min(max, value));
	}

	@Override
	public String toString() {
		return trigger.getDescription() + " " + modifier;
	}
}
