/*
 * Registry of the game's factions. The player, abandoned and privateer factions can be fetched
 * directly, and any faction can be found by its UID string. Listeners hear of factions added and
 * removed. recover rebuilds state from a RecoveryYellowPages, and isRecovering reports whether
 * recovery is under way. Treaty changes are applied to both factions at once, which DiplomacyPanel
 * relies on when it ends a war before adding an armistice.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;

/**
 * Holds every faction of the game, runs their daily and yearly ticks, and carries diplomatic
 * events and treaties between them.
 */
public interface FactionManager {
	void addFaction(Faction faction);

	void removeFaction(Faction faction);

	/** A copy, in the order the factions were added. */
	Collection<Faction> getFactions();

	/**
	 * The UID is a string key, separate from the faction's display name.
	 */
	Faction getFactionByUID(String factionUID);

	Faction getPlayerFaction();

	Faction getAbandonedFaction();

	Faction getPrivateerFaction();

	void addFactionManagerListener(FactionManagerListener listener);

	void removeFactionManagerListener(FactionManagerListener listener);

	/**
	 * Takes the shared DiasporaContext that the other parts of the game are reached through.
	 */
	void init(DiasporaContext context);

	/** The dialog may be null. */
	void recover(RecoveryYellowPages yellowPages, GeneralProgressDialog dialog);

	boolean isRecovering();

	/** Tells every faction's controller of the event. */
	void dispatchDiplomaticEvent(DiplomaticEvent event);

	/** Makes the treaty between the two factions, both ways. */
	void addTreaty(Faction faction1, Faction faction2, TreatyType treatyType);

	/** Ends the treaty between the two factions, both ways. */
	void cancelTreaty(Faction faction1, Faction faction2, TreatyType treatyType);
}
