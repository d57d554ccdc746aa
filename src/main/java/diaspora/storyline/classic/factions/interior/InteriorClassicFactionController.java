/*
 * Takes every fleet setting from InteriorGroupStaticData and adds a daily tick that follows the
 * inherited one. Under the controller's lock it returns at once for a destroyed faction; otherwise
 * it legislates, runs the expulsion check on every tick, and then decides from the conflict stage,
 * war weariness and government whether to declare war on a neighbour.
 */
package diaspora.storyline.classic.factions.interior;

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
 * Controller of the interior states. They legislate, and their names follow their governments. From
 * conflict stage 3 those with aggressive governments deal with their Outcast, Empire and Interior
 * neighbours by war, and from stage 5, with the Convocation gone, any of them may. As Convocation
 * members they take part in expelling the Empire at stage 4.
 */
public class InteriorClassicFactionController extends
		AbstractGroupClassicFactionController {

	public InteriorClassicFactionController(Faction faction) {
		// True for the name factory, as for Humans; the other groups pass false.
		super(faction, new ClassicFactionNameFactory(faction, true));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(InteriorGroupStaticData.TARGETTING_SKILL,
				InteriorGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				InteriorGroupStaticData.BASE_WEAPON_COUNT,
				InteriorGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return InteriorGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return InteriorGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return InteriorGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return InteriorGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return InteriorGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(InteriorGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(InteriorGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		// The inherited tick runs first, before the lock is taken.
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction.isDestroyed()) {
				return;
			}
			final long timeInMillans = context.getClock().getTimeInMillans();
			runLegislation(timeInMillans);
			checkEmpireExpulsion();
			final int conflictStage = getConflictStage();
			// && binds tighter than ||, so this reads stage 5 or later, or stage 3 or later with
			// an aggressive government, and war weariness must be 0 in both cases. Example: stage
			// 4 with a non-aggressive government declares nothing; stage 4 with an aggressive one
			// calls with 1/32.
			if (getWarWeariness() == 0
					&& (conflictStage >= 5 || conflictStage >= 3
							&& faction.getGovernment().isAggressive())) {
				// Interior is among the targets, so interior states can also fight one another.
				declareWarOnNeighbour(1d / 32, Group.Outcast, Group.Empire,
						Group.Interior);
			}
		} finally {
			lock.unlock();
		}
	}

}
