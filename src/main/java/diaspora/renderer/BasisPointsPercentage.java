/*
 * Immutable holder of a basis-point value that formats itself as a percentage.
 */
package diaspora.renderer;

/**
 * A percentage in basis points (10000 is 100%), drawn by BasisPointsPercentageProgressRenderer. The
 * value may be null when unknown.
 */
public class BasisPointsPercentage
{

	private final Integer value;

	public BasisPointsPercentage(Integer value)
	{
		this.value = value;
	}

	public Integer getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// Dividing by 100. makes the division floating point: 1234 gives "12.34%".
		return value == null ? "--" : String.format("%.2f%%", value / 100.);
	}

}
