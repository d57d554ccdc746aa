/*
 * Turns the Aegis static data into the settings the abstract group controller asks for: skills,
 * base armament, fleet sizes, tick periods, the wanted number of defence fleets and fleet names.
 * Each override only reads a constant, so changing how the Aegis behave means editing
 * AegisGroupStaticData, not this class. No daily tick is overridden, so the Aegis get only the
 * inherited behaviour.
 */
package diaspora.storyline.classic.factions.aegis;

import diaspora.faction.Faction;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

/**
 * Controller of the Aegis, guardians who never launch assaults. Their defence tick gathers guards
 * into strong defence fleets, which the system threat ticks send wherever their holdings are
 * threatened.
 */
public class AegisClassicFactionController extends
		AbstractGroupClassicFactionController {

	public AegisClassicFactionController(Faction faction) {
		// The name factory gets false here, as for the Empire and Federation, against true in the
		// Human and Interior controllers.
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(AegisGroupStaticData.TARGETTING_SKILL,
				AegisGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				AegisGroupStaticData.BASE_WEAPON_COUNT,
				AegisGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return AegisGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return AegisGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// ASSAULT_TICK_DAYS is 0, so this returns 0 whatever DAY_MILLANS is, which the static data
		// marks as the tick being off.
		return AegisGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		// Eight days of 16,777,216 millans each gives 134,217,728 millans between defence ticks.
		return AegisGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return AegisGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(AegisGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(AegisGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

}
