/*
 * Immutable double with a grouped, two-decimal display.
 */
package diaspora.renderer;

/**
 * An immutable double-valued property of a fleet member, such as its acceleration.
 */
public class DoubleProperty
{

	public static final DoubleProperty ZERO = new DoubleProperty(0d);

	private final double value;

	public DoubleProperty(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// Example: 1234.567 shows as "1,234.57", with separators from the default locale.
		return String.format("%,.2f", value);
	}

}
