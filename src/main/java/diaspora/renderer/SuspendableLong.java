/*
 * Immutable number with a suspended flag; toString gives only the number, so the flag shows only
 * where isSuspended is read.
 */
package diaspora.renderer;

/**
 * A number together with whether the activity it counts is suspended.
 */
public class SuspendableLong
{

	private final long value;
	private final boolean suspended;

	public SuspendableLong(long value, boolean suspended)
	{
		this.value = value;
		this.suspended = suspended;
	}

	public long getValue()
	{
		return value;
	}

	public boolean isSuspended()
	{
		return suspended;
	}

	@Override
	public String toString()
	{
		return Long.toString(value);
	}

}
