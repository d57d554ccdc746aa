/*
 * Lets a subclass receive solar model notifications by overriding only the callbacks it needs.
 * Every body here is empty, so a callback left alone takes its fleet, name, watch or claim event
 * and returns at once.
 */
package diaspora.solar;

import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

/**
 * A {@link SolarModelListener} that ignores every event; override the ones of interest.
 */
public class SolarModelAdapter implements SolarModelListener
{
	public void fleetAdded(SolarModel model, Fleet fleet)
	{
	}

	public void fleetRemoved(SolarModel model, Fleet fleet)
	{
	}

	public void watchStateChanged(SolarModel model, boolean newWatchState)
	{
	}

	public void nameChanged(SolarModel model, String newName)
	{
	}

	public void sovereigntyClaimAdded(Faction faction, SovereigntyClaim claim)
	{
	}

	public void sovereigntyClaimRemoved(Faction faction, SovereigntyClaim claim)
	{
	}
}
