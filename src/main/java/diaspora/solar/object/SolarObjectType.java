/*
 * Lists the kinds of solar object, each with a display label. toString returns that label rather
 * than the constant name, so views show "Black Hole" instead of BlackHole.
 */
package diaspora.solar.object;

/**
 * The kind of a {@link SolarObject}, shown in the "Type" column of the system view and used for
 * counting the bodies of a system.
 */
public enum SolarObjectType
{
	Star("Star"),
	BlackHole("Black Hole"),
	RockyPlanet("Rocky Planet"),
	GasGiant("Gas Giant"),
	Satellite("Satellite"),
	AsteroidField("Asteroid Field"),
	FilamentField("Filament Field"),
	InterSystemLink("Inter-System Link"),
	Fleet("Fleet");

	private final String description;

	private SolarObjectType(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public String toString()
	{
		return description;
	}
}
