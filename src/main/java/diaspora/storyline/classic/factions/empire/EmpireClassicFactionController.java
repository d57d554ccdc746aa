/*
 * Reads every fleet setting from EmpireGroupStaticData and adds a daily tick that runs after the
 * inherited one. Under the controller's lock it leaves at once if the faction is destroyed,
 * otherwise legislates and then applies its war rules by conflict stage. The stage rules are
 * checked in order and do not exclude one another, so at stage 4 both the Outcast rule and the
 * expulsion rule can act in one tick.
 */
package diaspora.storyline.classic.factions.empire;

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
 * Controller of the Second Colonial Empire. From conflict stage 2 it will not tolerate the Outcasts
 * and, whenever it is not war weary, makes war on its Outcast neighbours. At stage 4 it attacks an
 * Interior or Federation faction, a neighbour if it has one, which gets it expelled from the
 * Convocation (storyline key 15) and lets the conflict escalate further. From stage 5 it wars on
 * its neighbours whenever it is not war weary.
 */
public class EmpireClassicFactionController extends
		AbstractGroupClassicFactionController {

	public EmpireClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(EmpireGroupStaticData.TARGETTING_SKILL,
				EmpireGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				EmpireGroupStaticData.BASE_WEAPON_COUNT,
				EmpireGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return EmpireGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return EmpireGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return EmpireGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return EmpireGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return EmpireGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(EmpireGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(EmpireGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		// The inherited tick runs first on every call, before this method takes the lock.
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed faction does nothing more; the finally block still releases the lock.
			if (faction.isDestroyed()) {
				return;
			}
			final long timeInMillans = context.getClock().getTimeInMillans();
			runLegislation(timeInMillans);
			final int conflictStage = getConflictStage();
			// Example: stage 3 with war weariness 0 calls this with 1/16 against the Outcast; the
			// same stage with any weariness skips it.
			if (conflictStage >= 2 && getWarWeariness() == 0) {
				declareWarOnNeighbour(1d / 16, Group.Outcast);
			}
			// Only while AI integer value 15 reads below 1, its default being 0. If no Interior or
			// Federation war is declared on a neighbour and there are no such hub neighbours at
			// all, it turns to any faction of those groups; with such neighbours present but no
			// declaration, it waits for a later tick. checkEmpireExpulsion runs on each of these
			// ticks.
			if (conflictStage == 4
					&& getClassicStoryline().getAIIntegerValue(15, 0l) < 1) {
				if (declareWarOnNeighbour(1d / 16, Group.Interior,
						Group.Federation) == null
						&& getHubNeighbours(Group.Interior, Group.Federation)
								.isEmpty()) {
					declareWarOnAny(1d / 16, Group.Interior, Group.Federation);
				}
				checkEmpireExpulsion();
			}
			if (conflictStage >= 5 && getWarWeariness() == 0) {
				declareWarOnNeighbour(1d / 64, Group.Interior,
						Group.Federation, Group.Outcast);
			}
		} finally {
			lock.unlock();
		}
	}

}
