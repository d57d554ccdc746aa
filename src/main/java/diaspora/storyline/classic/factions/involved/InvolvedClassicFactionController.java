/*
 * Plugs the Involved's figures into the shared group controller: every override reads one constant
 * from InvolvedGroupStaticData, so skills, base mounts, fleet caps, tick periods, defence fleet
 * count and fleet names are all tuned there. The daily tick runs the base tick first and then,
 * under the controller's lock, runs the check that can expel the Empire.
 */
package diaspora.storyline.classic.factions.involved;

import diaspora.faction.Faction;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller of the Involved, who host the Convocation of Major Factions. They stand aside from the
 * cluster's wars, but at conflict stage 4 the Convocation expels the Empire once it has attacked a
 * member.
 */
public class InvolvedClassicFactionController extends
		AbstractGroupClassicFactionController {

	public InvolvedClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(InvolvedGroupStaticData.TARGETTING_SKILL,
				InvolvedGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				InvolvedGroupStaticData.BASE_WEAPON_COUNT,
				InvolvedGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return InvolvedGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return InvolvedGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// Days times DAY_MILLANS: 32 days give 32 × 16,777,216 = 536,870,912 millans between
		// assault ticks.
		return InvolvedGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return InvolvedGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return InvolvedGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(InvolvedGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(InvolvedGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed faction skips the expulsion check entirely.
			if (faction.isDestroyed()) {
				return;
			}
			checkEmpireExpulsion();
		} finally {
			lock.unlock();
		}
	}

}
