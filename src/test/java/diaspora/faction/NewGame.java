/*
 * Sets up a full new game for the diplomacy tests on the headless base with the 256-system
 * cluster. The constructor adds the scant starting fleets and the AI factions, and makes the game
 * active. It then indexes every faction and fleet by UID to rebuild alliances, faction relations,
 * resource zones and the storyline, as a load does. Only then does it release the clock and start
 * the storyline. The of method looks up a non-player faction by group.
 */
package diaspora.faction;

import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.HeadlessGame;
import diaspora.game.InitialFleetSize;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.util.HashMap;

/**
 * A new game on a generated cluster of 256 systems, set up headless as the new-game dialog sets it
 * up, with a clock that moves only when the test moves it.
 */
final class NewGame extends HeadlessGame {
	/**
	 * One game day is 2^24 = 16,777,216 millans.
	 */
	static final long DAY = 1L << 24;

	NewGame() throws Exception {
		HumanGroupStaticData.generateStartingFleets(context, InitialFleetSize.Scant);
		GameFactory.initializeAIFactions(context, model, null, null);

		context.getGameStatusManager().setGameState(GameState.ACTIVE);
		context.getTaskManager().resume();
		// These maps hold every faction and every fleet by UID, for the recover calls that link
		// objects back together by UID.
		final HashMap<String, Faction> factions = new HashMap<String, Faction>();
		final HashMap<String, Fleet> fleets = new HashMap<String, Fleet>();
		for (Faction faction : context.getFactionManager().getFactions()) {
			factions.put(faction.getUID(), faction);
			for (Fleet fleet : faction.getFleets()) {
				fleets.put(fleet.getUID(), fleet);
			}
		}
		// The maps that no game object fills yet are passed in empty.
		final RecoveryYellowPages pages = new RecoveryYellowPages(model.getSolarModelsByUID(), model.getRogueSystemsByUID(),
			factions, fleets, new HashMap<>(), new HashMap<>(), model);
		context.getAllianceManager().recover(pages, null);
		context.getFactionManager().recover(pages, null);
		context.getResourceZoneManager().recover(pages);
		storyline.recover(pages);
		// Time is released only after recovery, so no tick runs against half-linked state;
		// startGame comes after that.
		clock.release();
		storyline.startGame();
	}

	/** The first faction of the group. */
	Faction of(Group group) {
		for (Faction faction : context.getFactionManager().getFactions()) {
			// The player's own faction is skipped, so Human returns the first Human AI faction.
			// The method throws if no faction of the group exists.
			if (faction.getGroup() == group && !faction.isPlayerFaction()) {
				return faction;
			}
		}
		throw new IllegalStateException("no " + group);
	}
}
