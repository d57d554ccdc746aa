/*
 * Fills the hooks of AbstractGroupClassicFactionController from AbandonedGroupStaticData: skills,
 * base weapons, fleet sizes, tick lengths, desired defence fleets and fleet names. The empty
 * establishControlImpl and buildFleets give fleets no orders and add no new ones.
 */
package diaspora.storyline.classic.factions.abandoned;

import diaspora.faction.Faction;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

/**
 * Controller of the Abandoned: derelict vessels and stations. They neither attack nor defend; the
 * faction ends when its last derelict is gone.
 */
public class AbandonedClassicFactionController extends
		AbstractGroupClassicFactionController {

	public AbandonedClassicFactionController(Faction faction) {
		// With governmentInName false, the faction keeps its name whatever its government.
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(AbandonedGroupStaticData.TARGETTING_SKILL,
				AbandonedGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		// Base weapons take their count and points per weapon from static data, passed to the
		// shared createBaseMountingList.
		return createBaseMountingList(member,
				AbandonedGroupStaticData.BASE_WEAPON_COUNT,
				AbandonedGroupStaticData.BASE_WEAPON_POINTS);
	}

	/**
	 * Derelicts have no crews: they stay where they are and are given no ticks.
	 */
	@Override
	protected void establishControlImpl(Fleet fleet) {
	}

	/**
	 * Nobody builds for the Abandoned.
	 */
	@Override
	protected void buildFleets() {
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return AbandonedGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return AbandonedGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// Static data counts ticks in days; multiplying by DAY_MILLANS gives millans, the unit
		// these getters return.
		return AbandonedGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return AbandonedGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return AbandonedGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		// Combines the static base name with the destination system through getFleetName; the
		// fleet argument is not used.
		return getFleetName(AbandonedGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		// Defence fleets are named after the system they are in.
		return getFleetName(AbandonedGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

}
