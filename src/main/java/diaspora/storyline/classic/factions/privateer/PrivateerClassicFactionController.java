/*
 * Fits the Privateers into the shared group controller, every override returning a constant from
 * PrivateerGroupStaticData. Each daily tick, after the base tick and under the controller's lock,
 * makes the faction hostile to the player faction if it is not already. Hostility therefore needs
 * no declaration, and it returns on the next tick whenever something else clears it. getBases
 * lists the faction's live immobile fleets.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.faction.Faction;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractGroupClassicFactionController;
import diaspora.storyline.classic.ClassicFactionNameFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller of the Privateers, marauders operating from hidden bases. They raid the player from
 * the start, without declaring war, and strike often.
 */
public class PrivateerClassicFactionController extends
		AbstractGroupClassicFactionController {

	public PrivateerClassicFactionController(Faction faction) {
		super(faction, new ClassicFactionNameFactory(faction, false));
	}

	@Override
	public SkillModel createSkillModel() {
		return new SkillModel(PrivateerGroupStaticData.TARGETTING_SKILL,
				PrivateerGroupStaticData.EVASION_SKILL);
	}

	@Override
	public MountingList getBaseMountingList(LightweightBaseFleetMember member) {
		return createBaseMountingList(member,
				PrivateerGroupStaticData.BASE_WEAPON_COUNT,
				PrivateerGroupStaticData.BASE_WEAPON_POINTS);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return PrivateerGroupStaticData.ASSAULT_FLEET_MAX_SIZE;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return PrivateerGroupStaticData.DEFENCE_FLEET_MAX_SIZE;
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return PrivateerGroupStaticData.ASSAULT_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		// With DEFENCE_TICK_DAYS at 0 this returns 0 × DAY_MILLANS = 0, the value the static data
		// marks as switching the defence tick off.
		return PrivateerGroupStaticData.DEFENCE_TICK_DAYS * DAY_MILLANS;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return PrivateerGroupStaticData.DEFENCE_FLEETS;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel destination) {
		return getFleetName(PrivateerGroupStaticData.ASSAULT_FLEET_NAME, destination);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel currentSystem) {
		return getFleetName(PrivateerGroupStaticData.DEFENCE_FLEET_NAME, currentSystem);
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
			final Faction playerFaction =
					context.getFactionManager().getPlayerFaction();
			// Skips the step when there is no player faction, and calls setHostileTowards only
			// when hostility is missing, so an already hostile faction is left as it is.
			if (playerFaction != null && !faction.isHostileTowards(playerFaction)) {
				faction.setHostileTowards(playerFaction);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The live immobile fleets the marauders operate from.
	 */
	public Collection<Fleet> getBases() {
		// A fresh list on each call, so callers may change it without touching the faction's own
		// fleets; it is empty when no base survives.
		final List<Fleet> bases = new ArrayList<Fleet>();
		for (Fleet fleet : faction.getFleets()) {
			if (!fleet.isDestroyed() && !fleet.isMobile()) {
				bases.add(fleet);
			}
		}
		return bases;
	}

}
