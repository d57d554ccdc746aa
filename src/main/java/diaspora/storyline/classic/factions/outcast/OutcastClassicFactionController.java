/*
 * Fits the Outcasts into the shared group controller, each override returning a constant from
 * OutcastGroupStaticData. Its daily tick runs the base tick, then takes the controller's lock and
 * runs legislation for the current game time. Only while war weariness is exactly zero does it try
 * to declare war on a neighbour, with the conflict stage choosing both the value passed in and
 * which groups count as targets.
 */
package diaspora.storyline.classic.factions.outcast;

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
 * Controller of the Outcasts, expelled from the cluster. Even while the neutral zone holds they war
 * amongst each other now and then; once the conflict has begun (stage 1) they mobilise and make war
 * on Outcast, Roamer and Interior neighbours whenever they are not war weary.
 */
public class OutcastClassicFactionController extends
		AbstractGroupClassicFactionController {

	public OutcastClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, true));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(OutcastGroupStaticData.TARGETTING_SKILL,
				OutcastGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				OutcastGroupStaticData.BASE_WEAPON_COUNT,
				OutcastGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return OutcastGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return OutcastGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// 12 days × 16,777,216 gives 201,326,592 millans between assault ticks, shorter than the
		// 32-day defence period.
		return OutcastGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return OutcastGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return OutcastGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(OutcastGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(OutcastGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction.isDestroyed()) {
				return;
			}
			// The clock is read once under the lock, so legislation works from a single time for
			// this tick.
			final long timeInMillans = context.getClock().getTimeInMillans();
			runLegislation(timeInMillans);
			// Any weariness above zero skips both branches, so a weary faction declares no war
			// this tick.
			if (getWarWeariness() == 0) {
				if (getConflictStage() >= 1) {
					declareWarOnNeighbour(1d / 32, Group.Outcast, Group.Roamer,
							Group.Interior);
				}
				else {
					// Before stage 1 the value is 1/256 ≈ 0.0039, against 1/32 = 0.03125
					// afterwards, eight times smaller, and only Outcast neighbours qualify.
					declareWarOnNeighbour(1d / 256, Group.Outcast);
				}
			}
		} finally {
			lock.unlock();
		}
	}

}
