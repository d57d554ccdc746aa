/*
 * Declares the callbacks that observers of a solar model receive: fleets joining or leaving, the
 * model being renamed, the model being shown or hidden, and sovereignty claims being added or
 * removed. Claim callbacks carry the faction and the claim, not the model.
 */
package diaspora.solar;

import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.EventListener;

/**
 * Is told of changes to a {@link SolarModel}.
 */
public interface SolarModelListener extends EventListener
{
	public void fleetAdded(SolarModel model, Fleet fleet);

	public void fleetRemoved(SolarModel model, Fleet fleet);

	/** The model is now shown (or no longer shown) in the solar frame. */
	public void watchStateChanged(SolarModel model, boolean newWatchState);

	public void nameChanged(SolarModel model, String newName);

	public void sovereigntyClaimAdded(Faction faction, SovereigntyClaim claim);

	public void sovereigntyClaimRemoved(Faction faction, SovereigntyClaim claim);
}
