/*
 * Immutable value and maximum whose text is the two joined by a slash, so 3 of 10 reads "3/10" and
 * a missing max shows as its negative number.
 */
package diaspora.renderer;

/**
 * A value against a maximum, for the LongProgress renderers. A negative max means there is none.
 */
public class LongProgress
{

	private final long value;
	private final long max;

	public LongProgress(long value, long max)
	{
		this.value = value;
		this.max = max;
	}

	public long getValue()
	{
		return value;
	}

	public long getMax()
	{
		return max;
	}

	@Override
	public String toString()
	{
		return value + "/" + max;
	}

}
