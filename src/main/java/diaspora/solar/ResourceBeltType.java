/*
 * Lists the four kinds of resource field, each with its display name.
 */
package diaspora.solar;

/**
 * The kinds of resource fields found in a solar system.
 */
public enum ResourceBeltType
{
	Inner("Inner Asteroid Belt"),
	Outer("Outer Asteroid Belt"),
	Ring("Asteroid Ring"),
	/**
	 * SolarModel.getBriefResourceFields prints the first letter of each constant's name, so
	 * renaming a constant changes that summary.
	 */
	Filament("Filament Field");

	private final String description;

	private ResourceBeltType(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
