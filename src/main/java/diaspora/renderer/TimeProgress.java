/*
 * Immutable snapshot built through three factories, one per state; subclasses reach the protected
 * constructor to add data, as TimedTaskProgress does. Only the running state carries times; the
 * others leave them at zero.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;

/**
 * Snapshot of a timed task: pending (waiting, perhaps for a freight type), complete, or running
 * from completion minus duration to completion, seen at a clock time.
 */
public class TimeProgress
{

	/**
	 * Completion carries no data, so every caller shares this one instance.
	 */
	private static final TimeProgress COMPLETE = new TimeProgress(false, null, true, 0, 0, 0);

	private final boolean pending;
	private final FreightType pendingFreightType;
	private final boolean complete;
	private final long clockTimeMillans;
	private final long completionTimeMillans;
	private final long durationMillans;

	protected TimeProgress(boolean pending, FreightType pendingFreightType,
			boolean complete, long clockTimeMillans,
			long completionTimeMillans, long durationMillans)
	{
		this.pending = pending;
		this.pendingFreightType = pendingFreightType;
		this.complete = complete;
		this.clockTimeMillans = clockTimeMillans;
		this.completionTimeMillans = completionTimeMillans;
		this.durationMillans = durationMillans;
	}

	/**
	 * Waiting to start; the freight type waited for may be null.
	 */
	public static TimeProgress getPending(FreightType pendingFreightType)
	{
		// Times are zero; only the pending flag and freight type matter in this state.
		return new TimeProgress(true, pendingFreightType, false, 0, 0, 0);
	}

	public static TimeProgress getComplete()
	{
		return COMPLETE;
	}

	public static TimeProgress getProgress(long clockTimeMillans,
			long durationMillans, long completionTimeMillans)
	{
		// The arguments come as duration then completion, while the constructor takes completion
		// then duration; example: clock 2500, duration 2000, completion 4000 describe a task that
		// began at 2000 and is 500 into its run.
		return new TimeProgress(false, null, false, clockTimeMillans,
				completionTimeMillans, durationMillans);
	}

	public boolean isPending()
	{
		return pending;
	}

	public FreightType getPendingFreightType()
	{
		return pendingFreightType;
	}

	public boolean isComplete()
	{
		return complete;
	}

	public long getClockTimeMillans()
	{
		return clockTimeMillans;
	}

	public long getCompletionTimeMillans()
	{
		return completionTimeMillans;
	}

	public long getDurationMillans()
	{
		return durationMillans;
	}

}
