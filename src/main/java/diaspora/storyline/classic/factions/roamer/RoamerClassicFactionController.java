/*
 * Fits the Roamer companies into the shared group controller, each override returning a constant
 * from RoamerGroupStaticData. It adds two things. Fleets whose purpose matches 3 are put in orbit
 * of a filament after the base reset. getHome finds the faction's home system, preferring the
 * primary base and otherwise taking the system of its largest live fleet by volume.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.faction.Faction;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

/**
 * Controller of the Roamer mining companies. They keep no defence fleets and fight only when
 * attacked; their home is where their alliances are negotiated from.
 */
public class RoamerClassicFactionController extends
		AbstractGroupClassicFactionController {

	public RoamerClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	/**
	 * The companies' guards keep watch over the filament field of their system, where there is
	 * one, rather than the primary.
	 */
	@Override
	protected void resetFleet(Fleet fleet) {
		super.resetFleet(fleet);
		// Applied after super.resetFleet, so the base reset cannot undo it; fleets of any other
		// purpose get only the base reset.
		if (isFleetPurpose(fleet, 3)) {
			orbitFilament(fleet);
		}
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(RoamerGroupStaticData.TARGETTING_SKILL,
				RoamerGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				RoamerGroupStaticData.BASE_WEAPON_COUNT,
				RoamerGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return RoamerGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return RoamerGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// 32 days give 536,870,912 millans; assault and defence share this period.
		return RoamerGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return RoamerGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return RoamerGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(RoamerGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(RoamerGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	/**
	 * The system of the largest hub, or else of the largest fleet; null without fleets.
	 */
	public SolarModel getHome() {
		final SolarModel primaryBase = getPrimaryBase();
		if (primaryBase != null) {
			return primaryBase;
		}
		Fleet largest = null;
		for (Fleet fleet : faction.getFleets()) {
			// Skips destroyed fleets and those outside any system. The strict > keeps the first
			// fleet met on a tie, so volumes 5, 9, 9 pick the first fleet of volume 9.
			if (!fleet.isDestroyed() && fleet.getSolarModel() != null
					&& (largest == null || fleet.getVolume() > largest.getVolume())) {
				largest = fleet;
			}
		}
		// The result is null also when every fleet is destroyed or outside a system, not only when
		// there are no fleets.
		return largest == null ? null : largest.getSolarModel();
	}

}
