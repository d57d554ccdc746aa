/*
 * Takes every fleet setting from FederationGroupStaticData and adds a daily tick that follows the
 * inherited one. Under the controller's lock it returns early for a destroyed faction, otherwise
 * legislates, runs the expulsion check on every tick and then tries its stage 6 wars.
 */
package diaspora.storyline.classic.factions.federation;

import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller of the League of Free Systems. It legislates and keeps out of the wars of the interior
 * until conflict stage 6. From then on, whenever it is not war weary, it turns on a neighbouring
 * Empire faction, or failing that on an Outcast neighbour. As a Convocation member it takes part
 * in expelling the Empire at stage 4.
 */
public class FederationClassicFactionController extends
		AbstractGroupClassicFactionController {

	public FederationClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(FederationGroupStaticData.TARGETTING_SKILL,
				FederationGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				FederationGroupStaticData.BASE_WEAPON_COUNT,
				FederationGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return FederationGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return FederationGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return FederationGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return FederationGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return FederationGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(FederationGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(FederationGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		// The inherited tick runs first on every call, before the lock below is taken and before
		// the destroyed check.
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction.isDestroyed()) {
				return;
			}
			final long timeInMillans = context.getClock().getTimeInMillans();
			runLegislation(timeInMillans);
			// Called on every tick whatever the stage, whereas the Empire calls it only at stage 4
			// while value 15 is below 1.
			checkEmpireExpulsion();
			// The && chain stops early: the Empire war is tried only at stage 6 or later with no
			// war weariness, and only a null result, no war declared, leads to the Outcast try
			// with 1/64. Example: stage 7, weariness 0, no Empire war declared, so the Outcast
			// call runs.
			if (getConflictStage() >= 6 && getWarWeariness() == 0
					&& declareWarOnNeighbour(1d / 16, Group.Empire) == null) {
				declareWarOnNeighbour(1d / 64, Group.Outcast);
			}
		} finally {
			lock.unlock();
		}
	}

}
