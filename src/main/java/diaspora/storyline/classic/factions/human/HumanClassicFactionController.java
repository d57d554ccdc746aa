/*
 * Takes every fleet setting from HumanGroupStaticData and adds a daily tick that, after the
 * inherited tick, only runs legislation under the controller's lock. It declares no wars of its
 * own, unlike the Empire, Federation and Interior controllers.
 */
package diaspora.storyline.classic.factions.human;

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
 * Controller of Human factions other than the player's. They pass legislation like any state and
 * otherwise fight only those who make war on them.
 */
public class HumanClassicFactionController extends
		AbstractGroupClassicFactionController {

	public HumanClassicFactionController(Faction faction) {
		// Passes true to the name factory, as the Interior controller does; the other groups pass
		// false.
		super(faction, new ClassicFactionNameFactory(faction, true));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(HumanGroupStaticData.TARGETTING_SKILL,
				HumanGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				HumanGroupStaticData.BASE_WEAPON_COUNT,
				HumanGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return HumanGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return HumanGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// Sixteen days times DAY_MILLANS; the defence tick, at 32 days, comes half as often.
		return HumanGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return HumanGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return HumanGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(HumanGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(HumanGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
	}

	@Override
	public void dailyTick(double days) {
		// The inherited tick runs first, before the lock is taken.
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed faction skips legislation; the finally block still releases the lock, so
			// the early return never leaves it held.
			if (faction.isDestroyed()) {
				return;
			}
			final long timeInMillans = context.getClock().getTimeInMillans();
			// Reads the clock once and hands that time to runLegislation, the only Human-specific
			// step.
			runLegislation(timeInMillans);
		} finally {
			lock.unlock();
		}
	}

}
