/*
 * Builds a gas giant planet whose four-line description (name, kind, mass, radius) is fixed at
 * construction and returned for every game state.
 */
package diaspora.solar.object;

import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.game.GameState;

public class GasGiant extends Planet
{
	private final String[] description = new String[4];

	public GasGiant(PlanetInitialConfiguration config)
	{
		super(SolarObjectType.GasGiant, config, 0.0003, 32, null);
		description[0] = name;
		description[1] = "Gas Giant";
		// The mass field is multiplied by 1e20 before being shown in kg; the %d radius format
		// needs an integer-typed radius.
		description[2] = String.format("Mass %.3g kg", mass * 1e+20);
		description[3] = String.format("Radius %d km", radius);
	}

	@Override
	public String[] getDescription(GameState state)
	{
		return description;
	}
}
