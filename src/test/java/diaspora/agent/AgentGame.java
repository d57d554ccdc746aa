/*
 * Builds the game through HeadlessGame and keeps the first two starting fleets. It activates the
 * game, resumes the task manager and places both fleets at the primary star of one system. It then
 * registers them with the alliance and faction managers through a recovery directory, and only
 * then releases the clock.
 */
package diaspora.agent;

import diaspora.faction.Faction;
import diaspora.game.GameState;
import diaspora.game.HeadlessGame;
import diaspora.game.InitialFleetSize;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.util.HashMap;
import java.util.List;

/**
 * A new game headless, as "Start here" makes it: the player's Colony Fleet and Escort Squadron at
 * the primary star of a system, the agent manager ticking, and a clock the test moves by hand.
 */
final class AgentGame extends HeadlessGame {
	/**
	 * 2^24 / 24 = 699,050 millans, with the fraction dropped by integer division.
	 */
	static final long HOUR = (1L << 24) / 24;

	final Fleet colony;
	final Fleet escort;

	AgentGame() throws Exception {
		final List<Fleet> starting = HumanGroupStaticData.generateStartingFleets(context, InitialFleetSize.Scant);
		colony = starting.get(0);
		escort = starting.get(1);
		// The Colony Base stays out, so the escort has one other fleet in the system
		for (Fleet base : starting.subList(2, starting.size())) {
			base.destroy();
		}
		final List<Fleet> fleets = List.of(colony, escort);

		context.getGameStatusManager().setGameState(GameState.ACTIVE);
		context.getTaskManager().resume();
		SolarModel system = null;
		// Takes the first system with a primary star, in the map's iteration order.
		for (SolarModel candidate : model.getSolarModelsByUID().values()) {
			if (system == null && candidate.getPrimaryStar() != null) {
				system = candidate;
			}
		}
		final HashMap<String, Fleet> fleetsByUID = new HashMap<String, Fleet>();
		for (Fleet fleet : fleets) {
			system.addSolarObject(fleet);
			final OrbitableStar star = system.getPrimaryStar();
			fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(star, 0, star.getOrbitalConfiguration().getOrbitalPeriod(),
				star.getOrbitalConfiguration().getOrbitalRadius(), 0));
			for (FleetMember member : fleet.getConstituents()) {
				// Each member is recovered and rearmed before the fleet is indexed by its id for
				// the directory below.
				member.recover();
				member.rearm();
			}
			fleetsByUID.put(fleet.getUID(), fleet);
		}
		// The directory lists only the player faction and these two fleets, with empty maps for
		// the rest.
		final RecoveryYellowPages pages = new RecoveryYellowPages(model.getSolarModelsByUID(), model.getRogueSystemsByUID(),
			new HashMap<String, Faction>(java.util.Map.of(player.getUID(), player)), fleetsByUID, new HashMap<>(), new HashMap<>(), model);
		context.getAllianceManager().recover(pages, null);
		context.getFactionManager().recover(pages, null);
		// Comes last, so no game time passes while the game is being set up.
		clock.release();
	}
}
