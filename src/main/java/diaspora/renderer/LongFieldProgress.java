/*
 * LongProgress that also carries a field strength, which it stores but leaves out of the inherited
 * value/max text.
 */
package diaspora.renderer;

/**
 * A value against a maximum, such as the charge of a field, labelled with the field strength.
 */
public class LongFieldProgress extends LongProgress
{

	private final long fieldStrength;

	public LongFieldProgress(long value, long max, long fieldStrength)
	{
		super(value, max);
		this.fieldStrength = fieldStrength;
	}

	public long getFieldStrength()
	{
		return fieldStrength;
	}

}
