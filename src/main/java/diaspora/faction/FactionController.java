/*
 * Declares the callbacks that drive a computer-controlled faction's logic: setup and recovery,
 * periodic ticks, reports of fleet movement and combat, diplomatic and alliance decisions, and the
 * fitting out of new ships. Implementations receive these events and answer queries such as which
 * fleet should intercept or guard.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;

import java.math.BigInteger;
import java.util.List;

/**
 * The mind of a computer-controlled faction, created by the storyline for each faction but the
 * player's. The faction, the faction manager and the fleets report events to it.
 */
public interface FactionController {
	void init(DiasporaContext context);

	void recover(RecoveryYellowPages yellowPages);

	/** Takes charge of a fleet new to the faction. */
	void establishControl(Fleet fleet);

	/**
	 * Days comes as a double, so one tick may cover part of a day or several days.
	 */
	void dailyTick(double days);

	void yearlyTick();

	FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task);

	void factionFleetLeft(Fleet fleet, SolarModel solarModel);

	void factionFleetArrived(Fleet fleet, SolarModel solarModel);

	/**
	 * Player combat and AI-only combat come through separate methods with the same arguments, so
	 * an implementation can react to each one differently.
	 */
	void factionFleetPostPlayerCombat(SolarModel solarModel, Fleet enemyFleet, Fleet friendlyFleet, long timeInMillans);

	void factionFleetPostAICombat(SolarModel solarModel, Fleet enemyFleet, Fleet friendlyFleet, long timeInMillans);

	/** The fleet, if any, among ours to intercept the enemy fleet. */
	Fleet queryInterdict(Fleet enemyFleet, List<Fleet> ourFleets);

	Fleet getGuardFleet(SolarModel solarModel);

	void resetAssault(Fleet fleet);

	boolean isSovereign(Fleet fleet);

	/**
	 * Two overloads: one shows the faction as a whole, and the other is scoped to a single fleet.
	 */
	InfoPanel getInfoPanel(DiasporaContext context);

	InfoPanel getInfoPanel(DiasporaContext context, Fleet fleet);

	/** Sent to every controller when subject's relation to object changes. */
	void factionAttitudeChanged(Faction subject, Faction object, RelationSummary pre, RelationSummary post);

	void factionDestroyed(Faction destroyed);

	/** True once the faction can no longer act, and should be removed. */
	boolean isFactionDead();

	void processDiplomaticEvent(DiplomaticEvent event);

	/**
	 * These two calls are paired: a system the player contests is added here and later withdrawn
	 * through the matching remove method.
	 */
	void addPlayerContestedSystem(SolarModel solarModel);

	void removePlayerContestedSystem(SolarModel solarModel);

	/**
	 * Player demands are likewise reported in pairs, once when added and once when removed.
	 */
	void playerDemandAdded(FactionDemand factionDemand);

	void playerDemandRemoved(FactionDemand factionDemand);

	void playerMiningSystem(SolarModel solarModel);

	void acceptRestitution(Faction realFaction);

	/**
	 * Credits are BigInteger, so accumulated turnover and aid cannot overflow.
	 */
	void incTurnover(Faction object, BigInteger credits);

	void incForeignAid(Faction object, BigInteger credits);

	boolean wouldJoinAlliance(Alliance alliance);

	boolean wouldAcceptFactionInAlliance(Faction candidateMember, Alliance selfAlliance);

	/** The crew skills of the faction's new ships. */
	SkillModel createSkillModel();

	MountingList getBaseMountingList(LightweightBaseFleetMember member);

	MunitionModel getMunitionModel();
}
