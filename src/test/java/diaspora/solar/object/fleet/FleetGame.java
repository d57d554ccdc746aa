/*
 * Builds a started headless game for the fleet tests on top of HeadlessGame, with a galaxy frame
 * that records queries. The constructor adds and initialises a privateer faction, generates the
 * player's starting fleets and picks a system with a primary star. It puts every starting fleet in
 * orbit there, then marks the game active, resumes the task manager and releases the clock. Tests
 * then add fleets with createFleet and move time themselves.
 */
package diaspora.solar.object.fleet;

import diaspora.faction.Faction;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.game.GameState;
import diaspora.game.HeadlessGame;
import diaspora.game.InitialFleetSize;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.util.Collections;
import java.util.List;

/**
 * A started game headless: the player's Colony Fleet and Escort Squadron, as "Start here" makes
 * them, in orbit about the primary star of a system, a privateer faction, and a clock the test
 * moves by hand.
 */
final class FleetGame extends HeadlessGame {
	/**
	 * Initialised after HeadlessGame's constructor returns, so its storyline already exists; the
	 * faction joins the manager only in the constructor body.
	 */
	final Faction privateers = new Faction(storyline, "faction.Privateer", 0L, "Privateers", Group.Privateer,
		Government.Federation, Group.Privateer.getGroupColours(), false, storyline.getGroupFactionKnowledge(Group.Privateer),
		new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
		new FactionGovernmentMetrics(), Collections.<PendingLegislation>emptyList());
	/**
	 * The cast holds only if the galaxy frame is of the class passed to super below.
	 */
	final QueryRecordingFrame frame = (QueryRecordingFrame) context.getFrameManager().getGalaxyFrame();
	final SolarModel system;
	final Fleet colony;
	final Fleet escort;

	FleetGame() throws Exception {
		super(QueryRecordingFrame.class);
		context.getFactionManager().addFaction(privateers);
		privateers.init(context);
		// Index 0 is the colony fleet and index 1 the escort.
		final List<Fleet> fleets = HumanGroupStaticData.generateStartingFleets(context, InitialFleetSize.Scant);
		colony = fleets.get(0);
		escort = fleets.get(1);
		SolarModel found = null;
		// Keeps the first system, in the map's iteration order, that has a primary star. If none
		// has one, system stays null and enterStarOrbit fails.
		for (SolarModel candidate : model.getSolarModelsByUID().values()) {
			if (found == null && candidate.getPrimaryStar() != null) {
				found = candidate;
			}
		}
		system = found;
		for (Fleet fleet : fleets) {
			enterStarOrbit(fleet);
		}
		// Once the game is active, the task manager resumed and the clock released, time moves as
		// soon as a test advances it.
		context.getGameStatusManager().setGameState(GameState.ACTIVE);
		context.getTaskManager().resume();
		clock.release();
	}

	/** A fleet of the faction with ships of the design, orbiting the star with the others. */
	Fleet createFleet(Faction faction, String name, MobileHullDesign design, int ships) {
		final Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		fleet.init(context);
		for (int i = 0; i < ships; i++) {
			// Each ship is tied to the fleet before init, then recovered and rearmed.
			final FleetMember ship = design.createLightweightFleetMember(context.getUIDManager().obtainShipUID(),
				faction.createSkillModel());
			ship.setFleet(fleet);
			ship.init(context);
			ship.recover();
			ship.rearm();
		}
		// The faction is set only after the ships are in.
		fleet.setFaction(faction);
		enterStarOrbit(fleet);
		return fleet;
	}

	/**
	 * Adds the fleet to the system, then sets an orbit relative to the primary star that uses the
	 * star's own orbital period and radius.
	 */
	private void enterStarOrbit(Fleet fleet) {
		system.addSolarObject(fleet);
		final OrbitableStar star = system.getPrimaryStar();
		fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(star, 0, star.getOrbitalConfiguration().getOrbitalPeriod(),
			star.getOrbitalConfiguration().getOrbitalRadius(), 0));
	}

	/** The cluster-only frame, recording the fleet it is asked to query and the actions offered. */
	static final class QueryRecordingFrame extends ClusterOnlyFrame {
		/**
		 * Null until queryAction is called.
		 */
		Fleet queried;
		GalacticObjectAction[] queriedActions;

		@Override
		public void queryAction(Fleet fleet, String[] instructions, int modifiers, GalacticPointAction[] pointActions,
			GalacticObjectAction[] objectActions) {
			queried = fleet;
			queriedActions = objectActions;
		}
	}
}
