/*
 * Observer of a FactionManager. Each call names the manager, so one listener can watch several
 * managers.
 */
package diaspora.faction;

import java.util.Collection;

/**
 * Told of factions added to and removed from a FactionManager. The image is sent once on
 * registration.
 */
public interface FactionManagerListener {
	void factionImage(FactionManager manager, Collection<Faction> factions);

	void factionAdded(FactionManager manager, Faction faction);

	void factionRemoved(FactionManager manager, Faction faction);
}
