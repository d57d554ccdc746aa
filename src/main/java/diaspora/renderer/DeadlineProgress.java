/*
 * Immutable value built only through getProgress; it stores the clock, span and deadline it is
 * given and derives expiry from the first and last.
 */
package diaspora.renderer;

/**
 * Snapshot of the time left before a deadline, seen at a clock time.
 */
public class DeadlineProgress
{

	private final long clockTimeMillans;
	private final long durationMillans;
	private final long deadlineTimeMillans;

	private DeadlineProgress(long clockTimeMillans, long durationMillans,
			long deadlineTimeMillans)
	{
		this.clockTimeMillans = clockTimeMillans;
		this.durationMillans = durationMillans;
		this.deadlineTimeMillans = deadlineTimeMillans;
	}

	/**
	 * @param durationMillans the whole span that ends at the deadline
	 */
	public static DeadlineProgress getProgress(long clockTimeMillans,
			long durationMillans, long deadlineTimeMillans)
	{
		return new DeadlineProgress(clockTimeMillans, durationMillans,
				deadlineTimeMillans);
	}

	public boolean isExpired()
	{
		// Equality already counts as expired: clock 5000 against deadline 5000 gives true, clock
		// 4999 gives false.
		return clockTimeMillans >= deadlineTimeMillans;
	}

	public long getClockTimeMillans()
	{
		return clockTimeMillans;
	}

	public long getDeadlineTimeMillans()
	{
		return deadlineTimeMillans;
	}

	public long getDurationMillans()
	{
		// None of the methods here use the duration; it is passed through as given.
		return durationMillans;
	}

}
