/*
 * Adds a status text to each of TimeProgress's three states; its own factories mirror the
 * parent's, and toString returns the status.
 */
package diaspora.renderer;

/**
 * A TimeProgress with a status text, which TimedTaskProgressRenderer shows in every state.
 */
public class TimedTaskProgress extends TimeProgress
{

	private final String status;

	private TimedTaskProgress(String status, boolean pending, boolean complete,
			long clockTimeMillans, long completionTimeMillans,
			long durationMillans)
	{
		// No freight type is ever passed, so getPendingFreightType is always null here.
		super(pending, null, complete, clockTimeMillans, completionTimeMillans,
				durationMillans);
		this.status = status;
	}

	public static TimedTaskProgress getPending(String status)
	{
		return new TimedTaskProgress(status, true, false, 0, 0, 0);
	}

	public static TimedTaskProgress getComplete(String status)
	{
		// Unlike TimeProgress.getComplete, this builds a new object each time, since every
		// completion carries its own status.
		return new TimedTaskProgress(status, false, true, 0, 0, 0);
	}

	public static TimedTaskProgress getProgress(String status,
			long clockTimeMillans, long durationMillans,
			long completionTimeMillans)
	{
		return new TimedTaskProgress(status, false, false, clockTimeMillans,
				completionTimeMillans, durationMillans);
	}

	public String getStatus()
	{
		return status;
	}

	@Override
	public String toString()
	{
		return status;
	}

}
