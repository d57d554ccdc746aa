/*
 * Mutable efficiency shown as a percentage with two decimals.
 */
package diaspora.renderer;

/**
 * A mutable efficiency, 0..1, shared between a factory and the table that shows it.
 */
public class Efficiency
{

	/**
	 * Volatile, so a change made by one thread is seen by another thread reading it.
	 */
	private volatile double efficiency;

	public Efficiency(double efficiency)
	{
		this.efficiency = efficiency;
	}

	public double getEfficiency()
	{
		return efficiency;
	}

	public void setEfficiency(double efficiency)
	{
		this.efficiency = efficiency;
	}

	@Override
	public String toString()
	{
		// 0.875 is shown as "87.50%".
		return String.format("%.2f%%", efficiency * 100);
	}

}
