/*
 * Drives the classic scenario's timed plot on top of the shared storyline base: a neutral zone
 * that limits the player, its later dissolution, a staged escalation of conflict, marauder-base
 * notices, alliance formation among unallied factions, and mayday fleets that join the player. All
 * progress is kept as AI integer values keyed by small numbers, and every scheduled time is stored
 * as an absolute clock value. recover rebuilds the task chains from those values. Each Runnable
 * reschedules itself after it runs. buildRateChanged cancels the four cancellable tasks and
 * replaces them with copies timed by the new rate. Group-specific data and controllers are looked
 * up through one switch per group.
 */
package diaspora.storyline.classic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModel;
import diaspora.game.RecoveryYellowPages;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.AbstractStoryline;
import diaspora.storyline.StorylineConstants;
import diaspora.storyline.classic.factions.abandoned.AbandonedClassicFactionController;
import diaspora.storyline.classic.factions.abandoned.AbandonedGroupStaticData;
import diaspora.storyline.classic.factions.aegis.AegisClassicFactionController;
import diaspora.storyline.classic.factions.aegis.AegisGroupStaticData;
import diaspora.storyline.classic.factions.empire.EmpireClassicFactionController;
import diaspora.storyline.classic.factions.empire.EmpireGroupStaticData;
import diaspora.storyline.classic.factions.federation.FederationClassicFactionController;
import diaspora.storyline.classic.factions.federation.FederationGroupStaticData;
import diaspora.storyline.classic.factions.human.HumanClassicFactionController;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.storyline.classic.factions.interior.InteriorClassicFactionController;
import diaspora.storyline.classic.factions.interior.InteriorGroupStaticData;
import diaspora.storyline.classic.factions.involved.InvolvedClassicFactionController;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.storyline.classic.factions.outcast.OutcastClassicFactionController;
import diaspora.storyline.classic.factions.outcast.OutcastGroupStaticData;
import diaspora.storyline.classic.factions.privateer.PrivateerClassicFactionController;
import diaspora.storyline.classic.factions.privateer.PrivateerGroupStaticData;
import diaspora.storyline.classic.factions.roamer.RoamerClassicFactionController;
import diaspora.storyline.classic.factions.roamer.RoamerGroupStaticData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

/**
 * Acts both as the storyline for every classic-group faction and as a settings listener, so that a
 * change of build rate can retime pending events. The listener is registered in init, so init must
 * run before any rate change can reach this object.
 */
public class ClassicStoryline extends AbstractStoryline implements SettingsListener {
	// AI integer keys: 1 neutral zone dissolved, 2 next containment tick, 4 neutral zone dissolution time,
	// 5 next fleet remnant arrival, 6 fleet remnants remaining, 7 roamer factions destroyed,
	// 8 empire/interior/federation factions destroyed, 9 outcast factions destroyed, 10 next roamer alliance,
	// 11 next privateer base discovery, 12 next conflict escalation, 13 conflict stage, 14 next interior alliance,
	// 15 must be at least 1 before the conflict escalates past stage 4.
	// AI string key 128 on a privateer base: UID of the faction that reported it.
	private DiasporaContext context;
	/**
	 * Assigned only in recover, by scanning the faction list. Code that runs before recover sees
	 * null here, and every task checks for that case before using the field.
	 */
	private Faction involvedFaction, privateerFaction;
	/**
	 * Made once per storyline instance and returned unchanged by getConstants.
	 */
	private final StorylineConstants constants = new ClassicStorylineConstants();
	/**
	 * The newest scheduled instance of each cancellable task is kept here so that buildRateChanged
	 * can cancel it before scheduling a retimed replacement.
	 */
	private PrivateerBaseDiscovery privateerBaseDiscovery;
	private PlayerContainmentTick playerContainmentTick;
	private NeutralZoneDissolution neutralZoneDissolution;
	/**
	 * Base unit for every delay in this class. The other constants are whole multiples of it: 50
	 * units for dissolution, 24 for conflict start and long escalation, 36 for very long
	 * escalation, and 12 for short escalation.
	 */
	private static final long CONFLICT_ESCALATION_TIME_UNIT = 4294967296L;
	private static final long BASE_NEUTRAL_ZONE_DISSOLUTION_TIME_MILLANS = 214748364800L;
	private static final long BASE_CONFLICT_INITIALIZATION_TIME_MILLANS = 103079215104L;
	private static final long BASE_VERY_LONG_CONFLICT_ESCALATION_TIME_MILLANS = 154618822656L;
	private static final long BASE_LONG_CONFLICT_ESCALATION_TIME_MILLANS = 103079215104L;
	private static final long BASE_SHORT_CONFLICT_ESCALATION_TIME_MILLANS = 51539607552L;

	/**
	 * Waits longer while the player holds fewer systems. The whole part is max(3, 8 - occupied)
	 * units, a random fraction of one unit is added, and the sum is divided by the build rate. At
	 * rate 1 with 0 occupied systems this gives 8 to 9 units, and with 6 or more it gives 3 to 4
	 * units. A rate of 2 halves both figures.
	 */
	private final long getPlayerContainmentTickDurationMillans(int occupiedSystemCount) {
		return (long) ((CONFLICT_ESCALATION_TIME_UNIT * (long) Math.max(3, 8 - occupiedSystemCount) + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT) / context.getSettingsManager().getBuildRate());
	}

	/**
	 * Gives 50 units plus up to 4 random units, scaled down by the build rate. At rate 1 the
	 * neutral zone lasts 50 to 54 units unless something dissolves it first.
	 */
	private final long getNeutralZoneDissolutionTimeMillans() {
		return (long) ((BASE_NEUTRAL_ZONE_DISSOLUTION_TIME_MILLANS + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 4L) / context.getSettingsManager().getBuildRate());
	}

	/**
	 * Gives 24 to 28 units. Unlike the player-facing timers, this delay does not depend on the
	 * build rate.
	 */
	private final long getConflictInitializationTimeMillans() {
		return (long) (BASE_CONFLICT_INITIALIZATION_TIME_MILLANS + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 4L);
	}

	/**
	 * Chooses the wait before the next escalation from the stage just reached. Stages 1, 2, 4 and
	 * 6 wait 12 to 16 units, stage 5 waits 36 to 40, and every other stage (0, 3, and 7 or more)
	 * waits 24 to 28. None of these is scaled by the build rate.
	 */
	private final long getConflictEscalationTimeMillans(int conflictStage) {
		switch (conflictStage) {
		case 1:
		case 2:
		case 4:
		case 6:
			return (long) (BASE_SHORT_CONFLICT_ESCALATION_TIME_MILLANS + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 4L);
		case 5:
			return (long) (BASE_VERY_LONG_CONFLICT_ESCALATION_TIME_MILLANS + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 4L);
		default:
			return (long) (BASE_LONG_CONFLICT_ESCALATION_TIME_MILLANS + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 4L);
		}
	}

	/**
	 * Gives half a unit plus up to one more unit, divided by the build rate. At rate 1 the next
	 * mayday fleet arrives 0.5 to 1.5 units later.
	 */
	private final long getFleetRemnantTimeMillans() {
		return (long) ((CONFLICT_ESCALATION_TIME_UNIT / 2L + context.getRandomizer().nextDouble() * (CONFLICT_ESCALATION_TIME_UNIT)) / context.getSettingsManager().getBuildRate());
	}

	/**
	 * Gives a sixty-fourth of a unit plus up to a sixteenth of a unit, because unit/256 times 16
	 * equals unit/16. These are short gaps between successive Roamer alliances.
	 */
	private final long getRoamerAllianceNegotiationTimeMillans() {
		return (long) (CONFLICT_ESCALATION_TIME_UNIT / 64L + context.getRandomizer().nextDouble() * (CONFLICT_ESCALATION_TIME_UNIT / 256L) * 16.0);
	}

	/**
	 * Works like the Roamer delay but with a base of a thirty-second of a unit, so Interior
	 * alliances form more slowly.
	 */
	private final long getInteriorAllianceNegotiationTimeMillans() {
		return (long) (CONFLICT_ESCALATION_TIME_UNIT / 32L + context.getRandomizer().nextDouble() * (CONFLICT_ESCALATION_TIME_UNIT / 256L) * 16.0);
	}

	/**
	 * Gives 3 to 5 units divided by the build rate. startGame doubles this value for the first
	 * discovery.
	 */
	private final long getPrivateerBaseDiscoveryTimeMillans() {
		return (long) ((CONFLICT_ESCALATION_TIME_UNIT * 3L + context.getRandomizer().nextDouble() * CONFLICT_ESCALATION_TIME_UNIT * 2.0) / context.getSettingsManager().getBuildRate());
	}

	public ClassicStoryline() {
	}

	/**
	 * Only stores the context and subscribes to settings changes. Faction fields and task chains
	 * are set up later, in recover.
	 */
	@Override
	public void init(DiasporaContext context) {
		this.context = context;
		context.getSettingsManager().addSettingsListener(this);
	}

	/**
	 * Rebuilds every timed chain from the stored AI values. A stored time is reused as it is,
	 * while a missing time is computed from now and written back, so a later recover sees the same
	 * schedule. Chains that run only while the zone exists are started only before dissolution,
	 * and conflict escalation is started only after it.
	 */
	@Override
	public void recover(RecoveryYellowPages yellowPages) {
		// Only one faction per group is kept: if several share the Involved or Privateer group,
		// the last one in list order wins.
		for (Faction f : context.getFactionManager().getFactions()) {
			switch (f.getGroup()) {
			case Involved:
				involvedFaction = f;
				break;
			case Privateer:
				privateerFaction = f;
				break;
			default:
			}
		}
		if (involvedFaction == null) {
			System.err.println("No involved faction! (recover)");
		}
		{
			// The default of 1 means that a missing remnant count still schedules one arrival.
			long remaining = getAIIntegerValue(6, 1L);
			if (remaining > 0L) {
				Long time = getAIIntegerValue(5);
				long arrival;
				if (time == null) {
					arrival = context.getClock().getTimeInMillans() + getFleetRemnantTimeMillans();
					putAIIntegerValue(5, arrival);
				} else {
					arrival = time;
				}
				fleetRemnantArrival = new FleetRemnantArrival();
				context.getTaskManager().scheduleAbsolute(fleetRemnantArrival, arrival);
			}
		}
		// Dissolution, containment ticks and base discovery only make sense while the zone exists.
		// Each of them also stops itself once the zone is gone.
		if (!isNeutralZoneDissolved()) {
			{
				Long time = getAIIntegerValue(4);
				long dissolution;
				if (time == null) {
					dissolution = context.getClock().getTimeInMillans() + getNeutralZoneDissolutionTimeMillans();
					putAIIntegerValue(4, dissolution);
				} else {
					dissolution = time;
				}
				neutralZoneDissolution = new NeutralZoneDissolution();
				context.getTaskManager().scheduleAbsolute(neutralZoneDissolution, dissolution);
			}
			{
				// The first containment tick after a fresh computation assumes 0 occupied systems,
				// which is the longest base wait of 8 to 9 units.
				Long time = getAIIntegerValue(2);
				long tick;
				if (time == null) {
					tick = context.getClock().getTimeInMillans() + getPlayerContainmentTickDurationMillans(0);
					putAIIntegerValue(2, tick);
				} else {
					tick = time;
				}
				playerContainmentTick = new PlayerContainmentTick();
				context.getTaskManager().scheduleAbsolute(playerContainmentTick, tick);
			}
			{
				Long time = getAIIntegerValue(11);
				if (time == null) {
					time = context.getClock().getTimeInMillans() + getPrivateerBaseDiscoveryTimeMillans();
					putAIIntegerValue(11, time);
				}
				privateerBaseDiscovery = new PrivateerBaseDiscovery();
				context.getTaskManager().scheduleAbsolute(privateerBaseDiscovery, time);
			}
		}
		{
			// Alliance chains are resumed only if factionDestroyed has already started them. Their
			// stored times are used without recomputation.
			Long roamerAlliance = getAIIntegerValue(10);
			if (roamerAlliance != null) {
				context.getTaskManager().scheduleAbsolute(new RoamerAllianceFormation(), roamerAlliance);
			}
		}
		{
			Long interiorAlliance = getAIIntegerValue(14);
			if (interiorAlliance != null) {
				context.getTaskManager().scheduleAbsolute(new InteriorAllianceFormation(), interiorAlliance);
			}
		}
		// Conflict escalation resumes only after dissolution. A missing time gets the stage-0
		// delay of 24 to 28 units.
		if (isNeutralZoneDissolved()) {
			Long conflictEscalation = getAIIntegerValue(12);
			if (conflictEscalation == null) {
				conflictEscalation = context.getClock().getTimeInMillans() + getConflictEscalationTimeMillans(0);
				putAIIntegerValue(12, conflictEscalation);
			}
			context.getTaskManager().scheduleAbsolute(new ConflictEscalation(), conflictEscalation);
		}
	}

	/**
	 * Seeds the opening state: a remnant count, the first remnant time and the first discovery
	 * time. The welcome text and the containment demand need involvedFaction, which is assigned
	 * only in recover, so they appear only if recover has already run.
	 */
	@Override
	public void startGame() {
		// nextInt(4) returns 0 to 3, so 4 to 7 remnant fleets are planned.
		putAIIntegerValue(6, 4 + context.getRandomizer().nextInt(4));
		// Stored as a plain duration without adding the current clock time. recover uses any
		// stored value as an absolute time.
		putAIIntegerValue(5, getFleetRemnantTimeMillans());
		putAIIntegerValue(11, 2L * getPrivateerBaseDiscoveryTimeMillans());
		// The two welcome texts differ only in an added paragraph, which appears when at least one
		// Roamer faction exists.
		if (involvedFaction != null) {
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			long now = context.getClock().getTimeInMillans();
			int roamerCount = 0;
			for (Faction f : context.getFactionManager().getFactions()) {
				if (f.getGroup() == Group.Roamer) {
					++roamerCount;
				}
			}
			String preRoamerWelcomeText = "We have been monitoring your progress towards our cluster for many yan.\n\nOur cluster is disunited, having suffered protracted conflicts up until a few hundred yan ago. After the last great cluster wars, the most belligerent factions were forced out of the cluster proper and the more peaceable remained. The outcast factions continue to war amongst each other periodically. A neutral zone buffer was provided around the edge of the cluster to keep the peoples apart. No major factions are allowed to settle, or exploit the resources within this zone. It is in this neutral zone that you find yourself today.\n\nWe have reached a consensus that for now your people will be allowed to settle in this zone, as long as you remain at peace with the major factions both inside and outside of the cluster proper. For now you will only be permitted to permanently settle in a single system, but we will allow you to exploit resources in other systems as long as you do not build permanent structures there.\n\nThe Convocation of Major Factions will continue to meet and discuss your future. It is no easy matter to decide how to integrate your peoples without outraging others, so there can be no guarantees.";
			if (roamerCount > 0) {
				playerFaction.addMessage(new Message(now, involvedFaction, "Welcome", preRoamerWelcomeText + "\n\nAside from the major factions, some independent companies formed over the years, which became known as \"Roamers\". We have tolerated the exploitation of resources in the neutral zone from these companies as long as they did not build any permanent settlements. Your arrival will certainly unnerve these companies and you should tread carefully. Whilst tolerated, these companies are not recognized as sovereign factions, so we will not intervene in any violence between yourselves and the Roamer companies", true));
			} else {
				playerFaction.addMessage(new Message(now, involvedFaction, "Welcome", preRoamerWelcomeText, true));
			}
			// Both directions of the relation are marked as seen, so each side knows the other
			// from the first message.
			playerFaction.getRelationTo(involvedFaction).setSeen(true);
			involvedFaction.getRelationTo(playerFaction).setSeen(true);
			// The demand carries storyline ID 1. storylineDemandBreached and dissolveNeutralZone
			// both look for this ID, so the number must stay the same in all three places.
			playerFaction.addDemand(new FactionDemand(context, 1, now, 0L, involvedFaction, new ContainmentFactionDemandModel(1, 0), null, null));
		} else {
			System.err.println("No involved faction (start game)!");
		}
	}

	/**
	 * Maps each group to the shared static knowledge of that group. A group not covered by the
	 * switch throws instead of returning null.
	 */
	@Override
	public FactionKnowledge getGroupFactionKnowledge(Group group) {
		switch (group) {
		case Empire:
			return EmpireGroupStaticData.factionKnowledge;
		case Outcast:
			return OutcastGroupStaticData.factionKnowledge;
		case Interior:
			return InteriorGroupStaticData.factionKnowledge;
		case Federation:
			return FederationGroupStaticData.factionKnowledge;
		case Involved:
			return InvolvedGroupStaticData.factionKnowledge;
		case Privateer:
			return PrivateerGroupStaticData.factionKnowledge;
		case Human:
			return HumanGroupStaticData.factionKnowledge;
		case Aegis:
			return AegisGroupStaticData.factionKnowledge;
		case Roamer:
			return RoamerGroupStaticData.factionKnowledge;
		case Abandoned:
			return AbandonedGroupStaticData.factionKnowledge;
		default:
			throw new IllegalArgumentException("Unknown group " + group);
		}
	}

	/**
	 * Gives each non-player faction a fresh controller for its group. The player faction gets
	 * null, and callers such as factionMining and InteriorAllianceFormation check for null before
	 * use.
	 */
	@Override
	public FactionController getFactionController(Faction faction) {
		if (faction.isPlayerFaction()) {
			return null;
		}
		switch (faction.getGroup()) {
		case Empire:
			return new EmpireClassicFactionController(faction);
		case Outcast:
			return new OutcastClassicFactionController(faction);
		case Interior:
			return new InteriorClassicFactionController(faction);
		case Federation:
			return new FederationClassicFactionController(faction);
		case Involved:
			return new InvolvedClassicFactionController(faction);
		case Privateer:
			return new PrivateerClassicFactionController(faction);
		case Human:
			return new HumanClassicFactionController(faction);
		case Aegis:
			return new AegisClassicFactionController(faction);
		case Roamer:
			return new RoamerClassicFactionController(faction);
		case Abandoned:
			return new AbandonedClassicFactionController(faction);
		default:
			throw new IllegalArgumentException("Unknown group \"" + faction.getGroup() + "\"");
		}
	}

	/**
	 * Only storyline ID 1, the containment demand from startGame, is handled. The first breach
	 * while the zone stands dissolves it and broadcasts a violation event. A breach after that
	 * only drops the demand.
	 */
	@Override
	public void storylineDemandBreached(Faction demandingFaction, FactionDemand demand) {
		switch (demand.getStorylineID()) {
		case 1:
			// dissolveNeutralZone already removes the player's ID-1 demand, so the else branch
			// covers breaches that arrive after the zone is gone.
			if (!isNeutralZoneDissolved()) {
				dissolveNeutralZone();
				context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.ViolationNeutralZone, demandingFaction, null));
				demandingFaction.addMessage(new Message(context.getClock().getTimeInMillans(), demand.getFaction(), "Neutral Zone Dissolved", "As a result of your impertinent expansion in the neutral zone no faction is willing to respect the agreement.\n\nExpansion into the neutral zone from all factions is to be expected and the potential for conflict has increased.", true));
			} else {
				demandingFaction.removeDemand(demand);
			}
			break;
		default:
			System.err.println("unknown storyline demand breached :" + demand.getStorylineID());
		}
	}

	/**
	 * Performs every effect of dissolution in one place: it sets the dissolved flag, starts
	 * conflict escalation, removes the containment demand and turns factions hostile. The callers
	 * (breach, player aggression and the timed task) each check isNeutralZoneDissolved first, so
	 * this runs at most once per game unless key 1 is reset.
	 */
	private void dissolveNeutralZone() {
		putAIIntegerValue(1, 1L);
		// The first escalation is timed from dissolution with the 24-to-28-unit initialization
		// delay rather than the per-stage delay.
		long conflictEscalation = context.getClock().getTimeInMillans() + getConflictInitializationTimeMillans();
		putAIIntegerValue(12, conflictEscalation);
		context.getTaskManager().scheduleAbsolute(new ConflictEscalation(), conflictEscalation);
		{
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			// Removes only the first ID-1 demand and ends the iteration right after the removal,
			// so the loop never continues over the list it just changed.
			for (FactionDemand demand : playerFaction.getDemandsList()) {
				if (demand.getStorylineID() == 1) {
					playerFaction.removeDemand(demand);
					break;
				}
			}
		}
		// This local variable shadows the field and reads the privateer faction from the faction
		// manager instead. Either faction may be missing, so each hostility call is guarded.
		Faction privateerFaction = context.getFactionManager().getPrivateerFaction();
		Faction abandonedFaction = context.getFactionManager().getAbandonedFaction();
		// Empire factions turn hostile only to the abandoned faction. Roamer, Interior,
		// Federation, Outcast and Involved factions turn hostile to both privateers and the
		// abandoned faction. Any other group is left unchanged.
		for (Faction faction : context.getFactionManager().getFactions()) {
			switch (faction.getGroup()) {
			case Empire:
				if (abandonedFaction != null) {
					faction.setHostileTowards(abandonedFaction);
				}
				break;
			case Roamer:
			case Interior:
			case Federation:
			case Outcast:
			case Involved: {
				if (privateerFaction != null) {
					faction.setHostileTowards(privateerFaction);
				}
				if (abandonedFaction != null) {
					faction.setHostileTowards(abandonedFaction);
				}
				break;
			}
			}
		}
	}

	/**
	 * Only mining by the player matters. Each non-player occupier of the mined system with a
	 * controller is told about it, and allied occupiers are included here, unlike in
	 * confirmExtraction.
	 */
	@Override
	public void factionMining(Faction faction, SolarModel mined) {
		if (faction.isPlayerFaction()) {
			Set<Faction> occupyingFactions = mined.getOccupyingFactions();
			if (occupyingFactions.size() > 0) {
				for (Faction occupier : occupyingFactions) {
					if (!occupier.isPlayerFaction()) {
						FactionController fc = occupier.getFactionController();
						if (fc != null) {
							fc.playerMiningSystem(mined);
						}
					}
				}
			}
		}
	}

	/**
	 * The zone is the outer ring of the cluster, from 85% to 100% of the distance from the centre,
	 * and it counts only while not dissolved. For example, a system at 0.9 is in the zone before
	 * dissolution and in no zone after it.
	 */
	public boolean isNeutralZone(SolarModel solarModel) {
		double distance = solarModel.getProportionalDistanceFromCentre();
		return distance >= 0.85 && distance <= 1.0 && !isNeutralZoneDissolved();
	}

	/**
	 * Asks the player only if some occupier is neither the player nor allied with the player. The
	 * answer for the first such occupier decides the result, and in every other case extraction
	 * goes ahead.
	 */
	@Override
	public boolean confirmExtraction(Faction faction, SolarModel mined, Component swingObject) {
		if (faction.isPlayerFaction()) {
			Set<Faction> occupyingFactions = mined.getOccupyingFactions();
			if (occupyingFactions.size() > 0) {
				for (Faction occupier : occupyingFactions) {
					if (!occupier.isPlayerFaction() && !occupier.isAlliedWithPlayer()) {
						return JOptionPane.showConfirmDialog(swingObject, "Resource extraction here will upset an occupying faction. Proceed?", "Confirm extraction", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					}
				}
			}
		}
		return true;
	}

	@Override
	public StorylineConstants getConstants() {
		return constants;
	}

	/**
	 * Only aggression by the player against a major faction breaks the accord. The message is sent
	 * as if from the target.
	 */
	@Override
	public void beginHostilies(Faction nominalAggressor, Faction target) {
		if (nominalAggressor.isPlayerFaction()) {
			if (target.getGroup().isMajorFaction()) {
				if (!isNeutralZoneDissolved()) {
					dissolveNeutralZone();
					nominalAggressor.addMessage(new Message(context.getClock().getTimeInMillans(), target, "Neutral Zone Dissolved", "Hostilities involving yourselves have broken the fragile peace accord and the neutral zone agreement is no longer in effect.\n\nExpansion into the neutral zone from all factions is to be expected and the potential for widespread conflict has increased.", true));
				}
			}
		}
	}

	/**
	 * Key 1 counts as set only when it holds exactly 1. A missing key defaults to 0, so a new game
	 * starts with the zone in place.
	 */
	public boolean isNeutralZoneDissolved() {
		return 1L == getAIIntegerValue(1, 0L);
	}

	/**
	 * Key 13 holds the last stage ConflictEscalation reached, from 0 to 7.
	 */
	public int getConflictStage() {
		return (int) getAIIntegerValue(13, 0L);
	}

	/**
	 * Ends the neutral zone when its timer expires. A cancelled instance does nothing, which lets
	 * buildRateChanged replace it without running dissolution twice.
	 */
	private final class NeutralZoneDissolution implements Runnable {
		private boolean canceled = false;

		public NeutralZoneDissolution() {
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			if (canceled) {
				return;
			}
			// The zone may already have been dissolved by a breach or by player aggression, so
			// this check stops a second dissolution.
			if (!isNeutralZoneDissolved()) {
				if (involvedFaction == null) {
					System.err.println("No involved faction! (dissolution)");
					return;
				}
				dissolveNeutralZone();
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				long now = context.getClock().getTimeInMillans();
				playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), involvedFaction, "Neutral Zone Dissolved", "The Convocation no longer has a consensus regarding the sustainment of the Neutral Zone.\n\nExpansion into the neutral zone from all factions is to be expected and the potential for conflict has increased.", true));
			}
		}
	}

	/**
	 * Reviews the player's containment allowance at intervals that grow shorter as the player
	 * occupies more systems. The tick reschedules this same instance, so a cancel also stops its
	 * later runs.
	 */
	private final class PlayerContainmentTick implements Runnable {
		private boolean canceled = false;

		public PlayerContainmentTick() {
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			if (canceled) {
				return;
			}
			if (involvedFaction == null) {
				System.err.println("No involved faction! (containment)");
				return;
			}
			// After dissolution the chain ends and its stored time is cleared, so recover will not
			// restart it.
			if (isNeutralZoneDissolved()) {
				removeAIIntegerValue(2);
				return;
			}
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			long now = context.getClock().getTimeInMillans();
			long nextTickTime = -1L;
			// Only the containment demand from the involved faction is considered, and only the
			// first such demand, because of the break at the end.
			for (FactionDemand demand : playerFaction.getDemandsList()) {
				if (demand.getType() == FactionDemandType.Containment && demand.getFaction() == involvedFaction) {
					ContainmentFactionDemandModel model = (ContainmentFactionDemandModel) demand.getModel();
					// The allowance is reviewed only when the player has used it fully, with
					// occupied systems exactly equal to the limit.
					if (model.getCurrentOccupied() == model.getOccupiedSystemLimit()) {
						// The chance of a veto rises by 15% for each allowed system above 8. At a
						// limit of 8 or less it is zero or negative, so no random veto can happen.
						// At a limit of 10 it is 30%.
						double chanceOfVeto = 0.15 * (model.getOccupiedSystemLimit() - 8);
						if (context.getRandomizer().nextDouble() < chanceOfVeto) {
							playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), involvedFaction, "Neutral Zone Expansion Vetoed", "The Convocation has not reached a consensus on allowing you to expand in the Neutral Zone.\n\nThe Convocation will continue to discuss how to best integrate you into the cluster.", true));
						} else {
							boolean negativeMajorRelation = false;
							for (Faction faction : context.getFactionManager().getFactions()) {
								if (faction.isPlayerFaction()) {
									continue;
								}
								// A single major faction with an opinion of the player below -20
								// blocks the increase.
								if (faction.getGroup().isMajorFaction() && faction.getRelationTo(playerFaction).getOpinion() < -20) {
									negativeMajorRelation = true;
								}
							}
							if (!negativeMajorRelation) {
								int newLimit = model.getOccupiedSystemLimit() + 1;
								model.setOccupiedSystemLimit(newLimit);
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), involvedFaction, "Neutral Zone Expansion Permit", "The Convocation has agreed to allow you to settle " + newLimit + " systems in the Neutral Zone.\n\nYou are reminded that expansion beyond these limits would have serious consequences. The Convocation will continue to discuss how to best integrate you into the cluster.", true));
							} else {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), involvedFaction, "Neutral Zone Expansion Vetoed", "The Convocation has not reached a consensus on allowing you to expand in the Neutral Zone.\n\nThe Convocation will continue to discuss how to best integrate you into the cluster. In the meantime you may seek to improve relations with other factions to have a better chance next time.", true));
							}
						}
					}
					// The next wait uses the current occupied count. For example, 2 occupied
					// systems give max(3, 6) = 6 units plus up to one, divided by the build rate.
					nextTickTime = now + getPlayerContainmentTickDurationMillans(model.getCurrentOccupied());
					break;
				}
			}
			// If no matching demand exists, nextTickTime stays -1, so the chain stops and its
			// stored time is removed.
			if (nextTickTime >= 0L) {
				putAIIntegerValue(2, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			} else {
				removeAIIntegerValue(2);
			}

		}
	}

	/**
	 * Moves the conflict one stage further on each run, from 0 to a cap of 7, and sends a
	 * stage-specific notice when the factions that notice refers to exist. It holds the shared
	 * lock for the whole step. It has no cancel flag, so buildRateChanged does not retime it.
	 */
	private final class ConflictEscalation implements Runnable {
		public ConflictEscalation() {
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				if (!isNeutralZoneDissolved()) {
					return;
				}
				// Negative stored stages are clamped to 0.
				int currentStage = Math.max(0, (int) getAIIntegerValue(13, 0L));
				// At stage 7 or above no stage changes, but the code below still schedules the
				// next run with the long delay.
				if (currentStage < 7) {
					switch (currentStage) {
					// Stage 4 is held until key 15 reaches at least 1. Until then it retries every
					// single unit, unscaled, without advancing. Once key 15 is set, control falls
					// through into the default branch.
					case 4:
						if (getAIIntegerValue(15, 0L) < 1L) {
							long nextTick = context.getClock().getTimeInMillans() + (CONFLICT_ESCALATION_TIME_UNIT * 1L);
							putAIIntegerValue(12, nextTick);
							context.getTaskManager().scheduleAbsolute(this, nextTick);
							return;
						}
					default:
						// The stage is stored before its notice is sent, so getConflictStage
						// reports the new stage during the message handling.
						currentStage++;
						putAIIntegerValue(13, currentStage);
						Faction playerFaction = context.getFactionManager().getPlayerFaction();
						long now = context.getClock().getTimeInMillans();
						// Each notice checks for the factions it names. For example, stage 2 needs
						// both an Empire faction and at least one Outcast faction, and stage 6
						// needs a Federation faction, an Empire faction and an Interior faction.
						switch (currentStage) {
						case 1: {
							int count = 0;
							for (Faction f : context.getFactionManager().getFactions()) {
								if (f.getGroup() == Group.Outcast) {
									++count;
								}
							}
							if (count > 0) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), playerFaction, "Increased Military Activity", "The Outcast factions are showing signs of increased military activity and belligerence along their borders.", true));
							}
							break;
						}
						case 2: {
							Faction empire = null;
							int count = 0;
							for (Faction f : context.getFactionManager().getFactions()) {
								switch (f.getGroup()) {
								case Empire:
									empire = f;
									break;
								case Outcast:
									++count;
									break;
								}
							}
							if (empire != null && count > 0) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), empire, "Intolerable Expansion", "We cannot tolerate the unchecked expansion of our former enemies the Outcasts.", true));
							}
							break;
						}
						case 3: {
							int count = 0;
							for (Faction f : context.getFactionManager().getFactions()) {
								if (f.getGroup() == Group.Interior) {
									++count;
								}
							}
							if (count > 0) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), playerFaction, "Escalating border disputes", "Governments of formerly passive interior factions are under increasing pressure to deal with aggressive neighbours probing their borders.", true));
							}
							break;
						}
						case 4: {
							Faction empire = null;
							for (Faction f : context.getFactionManager().getFactions()) {
								if (f.getGroup() == Group.Empire) {
									empire = f;
								}
							}
							if (empire != null) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), empire, "Illegal Activity", "Smuggling, espionage and state-sponsored terrorism within or close to our borders is akin to an act of war.", true));
							}
							break;
						}
						case 5: {
							int count = 0;
							for (Faction f : context.getFactionManager().getFactions()) {
								switch (f.getGroup()) {
								case Interior:
									++count;
									break;
								}
							}
							if (count > 0) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), playerFaction, "Disintegration of The Convocation of Major Factions", "After the explusion of The Second Colonial Empire, The Convocation of Major Factions has disintegrated; increased conflict is to be expected.", true));
							}
							break;
						}
						case 6: {
							Faction federation = null;
							Faction empire = null;
							int count = 0;
							for (Faction f : context.getFactionManager().getFactions()) {
								switch (f.getGroup()) {
								case Federation:
									federation = f;
									break;
								case Empire:
									empire = f;
									break;
								case Interior:
									++count;
									break;
								}
							}
							if (federation != null && empire != null && count > 0) {
								playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), playerFaction, "League of Free Systems Isolationism", "The League of Free Systems longstanding reluctance to become involved in the wars of the interior appears to be coming to an end.", true));
							}
							break;
						}
						default:
						}
					}
				}
				// The delay follows the stage just reached. For example, reaching stage 5 leads to
				// a wait of 36 to 40 units before stage 6.
				long nextTickTime = context.getClock().getTimeInMillans() + getConflictEscalationTimeMillans(currentStage);
				putAIIntegerValue(12, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Periodically warns the player about the privateer base nearest the player that has not been
	 * reported yet. The warning comes from the nearest Interior or Federation sovereign. The chain
	 * reschedules only when it reaches its end, so any early return stops it until recover or a
	 * rate change restarts it.
	 */
	private final class PrivateerBaseDiscovery implements Runnable {
		private boolean canceled = false;

		public PrivateerBaseDiscovery() {
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			// The cancel check happens before the lock is taken, so a replaced instance returns
			// without waiting for the lock.
			if (canceled) {
				return;
			}
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				if (isNeutralZoneDissolved()) {
					return;
				}
				if (privateerFaction == null) {
					return;
				}
				// The privateer faction's controller is cast without a check, and the list of
				// bases is copied before it is read.
				PrivateerClassicFactionController controller = (PrivateerClassicFactionController) privateerFaction.getFactionController();
				List<Fleet> bases = new ArrayList<Fleet>(controller.getBases());
				if (bases.size() == 0) {
					return;
				}
				// The player's home is the system of the player's largest-volume fleet that has
				// not been destroyed and that is in a system. Ties keep the first fleet found.
				SolarModel playerHome = null;
				long playerHomeVolume = 0L;
				for (Fleet fleet : context.getFactionManager().getPlayerFaction().getFleets()) {
					if (!fleet.isDestroyed()) {
						SolarModel home = fleet.getSolarModel();
						if (home != null && (playerHome == null || fleet.getVolume() > playerHomeVolume)) {
							playerHome = home;
							playerHomeVolume = fleet.getVolume();
						}
					}
				}
				if (playerHome == null) {
					return;
				}
				Fleet base = null;
				SolarModel baseModel = null;
				double distance = 0.0;
				for (Fleet candidate : bases) {
					// Key 128 marks a base that has already been reported, so each base is
					// announced at most once.
					if (!candidate.isDestroyed() && candidate.getAIStringValue(128) == null) {
						SolarModel model = candidate.getSolarModel();
						if (model != null) {
							// Parsec distance between the base's system and the player's home. The
							// smallest value wins, and ties keep the earlier base in list order.
							double candidateDistance = GalacticModel.getParsecDistance(model.getVolume(), playerHome.getVolume());
							if (baseModel == null || candidateDistance < distance) {
								base = candidate;
								baseModel = model;
								distance = candidateDistance;
							}
						}
					}
				}
				if (base == null || baseModel == null) {
					return;
				}
				// The sender is the primary sovereign of the Interior or Federation system closest
				// to the chosen base. If none exists, no message is sent, but the chain is still
				// rescheduled.
				Faction notificationRecipient = null;
				double notificationRecipientDistance = 0.0;
				for (SolarModel solarModel : context.getGalacticModel().getSolarModelsByUID().values()) {
					Faction sovereign = solarModel.getPrimarySovereign();
					if (sovereign != null) {
						switch (sovereign.getGroup()) {
						case Interior:
						case Federation:
							double candidateDistance = GalacticModel.getParsecDistance(solarModel.getVolume(), baseModel.getVolume());
							if (notificationRecipient == null || candidateDistance < notificationRecipientDistance) {
								notificationRecipient = sovereign;
								notificationRecipientDistance = candidateDistance;
							}
							break;
						default:
						}
					}
				}
				if (notificationRecipient != null) {
					baseModel.getVolume().setPlayerScanned(true);
					// Tags the base with the sender's UID, so later runs skip it and move to the
					// next-nearest base.
					base.putAIStringValue(128, notificationRecipient.getUID());
					context.getFactionManager().getPlayerFaction().addMessage(new Message(context.getClock().getTimeInMillans(), notificationRecipient, "Notice: Marauder Incursions", "Marauders are known to be operating out of " + baseModel.getName() + ", conducting raids in nearby systems.\nDue to restrictions in the Neutral Zone treaty we are unable to respond except in self-defence.\nVessels should navigate with extreme caution in the vicinity and avoid transiting this system.\n", null, baseModel, false));
				}
				long nextTickTime = context.getClock().getTimeInMillans() + getPrivateerBaseDiscoveryTimeMillans();
				putAIIntegerValue(11, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Forms one alliance from 2 or 3 unallied Interior factions, preferring factions with similar
	 * governments. It reschedules only after forming an alliance. When fewer than two candidates
	 * remain, it stops and leaves key 14 set, so factionDestroyed will not start a new chain,
	 * while recover restarts this one at the stored time.
	 */
	private final class InteriorAllianceFormation implements Runnable {
		public InteriorAllianceFormation() {
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				ArrayList<FactionBase> allBases = new ArrayList<FactionBase>();
				ArrayList<FactionBase> republicBases = new ArrayList<FactionBase>();
				ArrayList<FactionBase> aristocracyBases = new ArrayList<FactionBase>();
				ArrayList<FactionBase> communistBases = new ArrayList<FactionBase>();
				for (Faction faction : context.getFactionManager().getFactions()) {
					// A faction counts only if it is not yet in any alliance, has an Interior
					// controller and has a primary base. Other governments go only into allBases.
					if (faction.getGroup() == Group.Interior && faction.getAlliance() == null) {
						FactionController fc = faction.getFactionController();
						if (fc != null && fc instanceof InteriorClassicFactionController) {
							SolarModel home = ((InteriorClassicFactionController) fc).getPrimaryBase();
							if (home != null) {
								FactionBase factionBase = new FactionBase(faction, home);
								allBases.add(factionBase);
								switch (faction.getGovernment()) {
								case Communist:
								case Socialist:
									communistBases.add(factionBase);
									break;
								case Republic:
								case Meritocracy:
									republicBases.add(factionBase);
									break;
								case Aristocracy:
									aristocracyBases.add(factionBase);
									break;
								default:
								}
							}
						}
					}
				}
				// The first government bloc with at least two candidates is chosen, in the order
				// republic-like, aristocracy, communist-like. If none qualifies, all candidates
				// are mixed.
				ArrayList<FactionBase> bases;
				if (republicBases.size() > 1) {
					bases = republicBases;
				} else if (aristocracyBases.size() > 1) {
					bases = aristocracyBases;
				} else if (communistBases.size() > 1) {
					bases = communistBases;
				} else {
					bases = allBases;
				}
				if (bases.size() > 1) {
					// Sorting by base name makes the later contiguous window depend only on names
					// and the random offset.
					Collections.sort(bases);
					Random random = context.getRandomizer();
					// nextInt(2) gives 2 or 3 members, capped at the number of candidates.
					int allianceMembers = Math.min(bases.size(), 2 + random.nextInt(2));
					int index = 0;
					// Picks a random start so the window fits. For example, 5 candidates and 3
					// members give an offset of 0, 1 or 2.
					if (allianceMembers < bases.size()) {
						index = Math.max(0, random.nextInt(bases.size() - allianceMembers + 1));
					}
					Faction messageFaction = null;
					Faction player = context.getFactionManager().getPlayerFaction();
					Alliance alliance = context.getAllianceManager().createNewAlliance();
					for (int i = 0; i < allianceMembers; i++) {
						Faction faction = bases.get(i + index).faction;
						// Before a faction joins, any war it has with existing members is
						// cancelled, so allies never start out at war with each other.
						for (Faction allyMember : alliance.getMembers()) {
							if (faction.isHostileTowards(allyMember)) {
								context.getFactionManager().cancelTreaty(faction, allyMember, TreatyType.War);
							}
						}
						faction.joinAlliance(alliance);
						// The notice is sent as if from the last member the player has seen. If
						// the player has seen none, only a console line is printed.
						if (player.hasSeen(faction)) {
							messageFaction = faction;
						}
					}
					if (messageFaction != null) {
						player.addMessage(new Message(context.getClock().getTimeInMillans(), messageFaction, "New Alliance Formed", "A new alliance \"" + alliance.getName() + "\" has been formed.", false));
					} else {
						System.out.println("No known members of " + alliance.getName());
					}
					long nextTickTime = context.getClock().getTimeInMillans() + getInteriorAllianceNegotiationTimeMillans();
					putAIIntegerValue(14, nextTickTime);
					context.getTaskManager().scheduleAbsolute(this, nextTickTime);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Pairs a faction with its home system so candidates can be sorted by base name. equals uses
	 * identity, so two entries with the same name are still different.
	 */
	private class FactionBase implements Comparable<FactionBase> {
		private final Faction faction;
		private final SolarModel primaryHome;

		public FactionBase(Faction faction, SolarModel primaryHome) {
			this.faction = faction;
			this.primaryHome = primaryHome;
		}

		@Override
		public boolean equals(Object o) {
			return o == this;
		}

		@Override
		public int compareTo(FactionBase o) {
			return primaryHome.getBaseName().compareTo(o.primaryHome.getBaseName());
		}
	}

	/**
	 * Works like the Interior formation, but with 3 to 8 Roamer members, no grouping by government
	 * and no cancelling of wars. Key 10 stays set when the chain stops, in the same way as key 14.
	 */
	private final class RoamerAllianceFormation implements Runnable {
		public RoamerAllianceFormation() {
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				ArrayList<FactionBase> bases = new ArrayList<FactionBase>();
				for (Faction faction : context.getFactionManager().getFactions()) {
					if (faction.getGroup() == Group.Roamer && faction.getAlliance() == null) {
						FactionController fc = faction.getFactionController();
						if (fc != null && fc instanceof RoamerClassicFactionController) {
							SolarModel home = ((RoamerClassicFactionController) fc).getHome();
							if (home != null) {
								bases.add(new FactionBase(faction, home));
							}
						}
					}
				}
				if (bases.size() > 1) {
					Collections.sort(bases);
					Random random = context.getRandomizer();
					// nextInt(6) gives 3 to 8 members, capped at the candidate count. With exactly
					// 2 candidates both join.
					int allianceMembers = Math.min(bases.size(), 3 + random.nextInt(6));
					int index = 0;
					if (allianceMembers < bases.size()) {
						index = Math.max(0, random.nextInt(bases.size() - allianceMembers + 1));
					}
					Faction messageFaction = null;
					Faction player = context.getFactionManager().getPlayerFaction();
					Alliance alliance = context.getAllianceManager().createNewAlliance();
					for (int i = 0; i < allianceMembers; i++) {
						Faction faction = bases.get(i + index).faction;
						faction.joinAlliance(alliance);
						if (player.hasSeen(faction)) {
							messageFaction = faction;
						}
					}
					if (messageFaction != null) {
						player.addMessage(new Message(context.getClock().getTimeInMillans(), messageFaction, "New Alliance Formed", "A new alliance \"" + alliance.getName() + "\" has been formed.", false));
					} else {
						System.out.println("No known members of " + alliance.getName());
					}
					long nextTickTime = context.getClock().getTimeInMillans() + getRoamerAllianceNegotiationTimeMillans();
					putAIIntegerValue(10, nextTickTime);
					context.getTaskManager().scheduleAbsolute(this, nextTickTime);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Brings the player a new damaged fleet in a random starter system the player does not occupy,
	 * then counts down key 6 and schedules the next arrival. If no ships are generated or no such
	 * system exists, nothing changes and the chain stops without rescheduling.
	 */
	private final class FleetRemnantArrival implements Runnable {
		private boolean canceled = false;

		public FleetRemnantArrival() {
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			if (canceled) {
				return;
			}
			// A missing count is treated as 1, the same default recover uses.
			long remaining = getAIIntegerValue(6, 1L);
			if (remaining > 0L) {
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				long now = context.getClock().getTimeInMillans();
				LinkedList<SolarModel> systems = new LinkedList<SolarModel>(context.getGalacticModel().getSolarModelsByUID().values());
				for (Iterator<SolarModel> it = systems.iterator(); it.hasNext();) {
					SolarModel model = it.next();
					// Keeps only starter systems the player does not yet occupy, so a remnant
					// never appears in a system the player holds.
					if (!model.isStarterSystem() || model.getOccupyingFactions().contains(context.getFactionManager().getPlayerFaction())) {
						it.remove();
					}
				}
				Collections.shuffle(systems);
				Iterator<SolarModel> it = systems.iterator();
				// The ships come from the Human group's generator. Their number and types are not
				// decided here.
				List<FleetMember> ships = HumanGroupStaticData.generateFleetRemnant(context);
				if (ships.size() > 0 && it.hasNext()) {
					SolarModel destination = it.next();
					// Sorts by volume, largest first, so the flagship that names the fleet is its
					// biggest ship.
					Collections.sort(ships, new Comparator<FleetMember>() {
						@Override
						public int compare(FleetMember left, FleetMember right) {
							return Long.compare(right.getVolume(), left.getVolume());
						}
					});
					FleetMember flagship = ships.iterator().next();
					Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), flagship.getName()));
					fleet.init(context);
					for (FleetMember ship : ships) {
						ship.setFleet(fleet);
						ship.init(context);
						ship.recover();
					}
					// Ships are bound to the fleet, initialised and recovered before the fleet
					// takes the flagship's designation and the player's faction.
					fleet.setDesignation(flagship.getDesignation());
					fleet.setFaction(playerFaction);
					{
						// Seeds slot 30 of a 256-slot population table with a tenth of the
						// accommodation, then runs 2000 breeding steps with unlimited resources to
						// spread the population before it is set on the fleet.
						long[] populations = new long[256];
						long[] nextPopulations = new long[256];
						long spaceAvailable = fleet.getTotalAccommodation();
						if (spaceAvailable > 0L) {
							populations[30] = spaceAvailable / 10L;
							nextPopulations[30] = spaceAvailable / 10L;
							for (int i = 0; i < 2000; ++i) {
								Fleet.breedInhabitants(populations, nextPopulations, spaceAvailable, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE);
							}
						}
						fleet.setInhabitants(populations, nextPopulations);
					}
					{
						fleet.getFreightStore().getCapacity();
						// Replenishments and spares are set to 600 times the fleet's accommodation
						// and maintenance totals.
						fleet.setReplenishments(fleet.getTotalAccommodation() * 600L);
						fleet.setSpares(fleet.getTotalMaintenance() * 600L);
					}
					// The limit ID is set before loading, and each product, supply or munition
					// type is then filled to whatever capacity that limit leaves.
					fleet.setFreightStoreLimitID("Seed");
					for (FreightType type : FreightType.values()) {
						switch (type.getFreightClass()) {
						case PRODUCTS:
							fleet.getFreightStore().addUpdate(new FreightItem(type, fleet.getFreightStore().getAvailableCapacity(type)));
							break;
						case SUPPLIES:
							fleet.getFreightStore().addUpdate(new FreightItem(type, fleet.getFreightStore().getAvailableCapacity(type)));
							break;
						case MUNITIONS:
							fleet.getFreightStore().addUpdate(new FreightItem(type, fleet.getFreightStore().getAvailableCapacity(type)));
							break;
						default:
						}
					}
					destination.addSolarObject(fleet);
					// If the system has a primary body, the fleet orbits it with the same period
					// and radius. Otherwise it is added without an orbit configuration.
					Orbitable primary = destination.getPrimaryOrbitable();
					if (primary != null) {
						OrbitalConfiguration orbitalCfg = primary.getOrbitalConfiguration();
						long orbit = orbitalCfg.getOrbitalPeriod();
						double radius = orbitalCfg.getOrbitalRadius();
						fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(primary, 0L, orbit, radius, 0.0));
					}
					String text;
					// The last remnant, with a count of 1 before the decrement, always gets the
					// fixed closing line. Earlier remnants get a random line from
					// randomRemnantSuffices.
					switch ((int) remaining) {
					case 1:
						text = "We are the last remnants of the 7th fleet. Please save our souls.";
						break;
					default:
						text = randomRemnantSuffices[context.getRandomizer().nextInt(randomRemnantSuffices.length)];
					}
					playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(), playerFaction, fleet.getName() + " Mayday", "Mayday Mayday Mayday! This is " + fleet.getName() + ". Our position is " + destination.getName() + ".\n\nWe are heavily damaged and require immediate assistance\n\n" + text, fleet, destination, true));
					for (FleetMember ship : ships) {
						// Each ship loses 10% to 24% of its volume as damage, truncated to a whole
						// number and applied in 50 equal hits of at least 1. For example, volume
						// 1000 at 20% gives 200, dealt as 50 hits of 4.
						double toGiveDamage = (long) ((double) ship.getVolume() * (10 + context.getRandomizer().nextInt(15)) / 100.0);
						for (int i = 0; i < 50; ++i) {
							ship.receiveDamage(Math.max(1L, (long) (toGiveDamage / 50.0)));
						}
					}
					// The count is decremented and stored before rescheduling, so when it reaches
					// 0 the chain ends and recover will not restart it.
					remaining--;
					putAIIntegerValue(6, remaining);
					if (remaining > 0L) {
						long nextTime = context.getClock().getTimeInMillans() + getFleetRemnantTimeMillans();
						putAIIntegerValue(5, nextTime);
						context.getTaskManager().scheduleAbsolute(this, nextTime);
					}
				}
			}
		}
	}

	private final static String randomRemnantSuffices[] = {"We were scheduled to follow your fleet but were attacked shortly after departure and scattered.", "We are a part of the 7th fleet that was attacked before we reached relativistic speeds.", "We lost contact with the rest of our fleet when it was attacked shortly after departure.", "The 7th fleet was attacked just after departure and scattered, others are still on their way.", "We were scattered after departure and unable to re-form and made our way here on our own.", "We could not reform with the rest of our fleet after it was scattered.", "More of us are on their way, all heavily damaged.", "We were attacked as we departed. As we looked back all our homeworlds blinked out one by one.", "We came under attack as we left the homeworld. We only just made it out."};
	/**
	 * Holds the current arrival task so buildRateChanged can cancel it. It is null until recover
	 * or a rate change sets it.
	 */
	private FleetRemnantArrival fleetRemnantArrival;

	/**
	 * Every task that takes a lock uses this one process-wide lock, which serialises these tasks
	 * with any other code using it.
	 */
	@Override
	protected final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Halves the effect of a build-rate change. Rate 1 maps to 1.0 and rate 3 maps to 2.0.
	 */
	private static final double timeShiftFactor(double buildRate) {
		return 1.0 + (buildRate - 1.0) * 0.5;
	}

	/**
	 * Rescales the time left on each pending cancellable task by the ratio of the old factor to
	 * the new one, then cancels the old task and schedules a replacement at the new time. For
	 * example, going from rate 1 to rate 3 gives 1.0 / 2.0 = 0.5, so 10 units left become 5.
	 * Escalation and alliance tasks keep their times.
	 */
	@Override
	public void buildRateChanged(SettingsManager manager, double oldValue, double newValue) {
		double timeShift = timeShiftFactor(oldValue) / timeShiftFactor(newValue);
		long now = context.getClock().getTimeInMillans();
		// A missing count again defaults to 1, matching recover. Only chains with a stored time
		// are retimed.
		if (getAIIntegerValue(6, 1L) > 0L) {
			Long fleetRemnantArrivalDue = getAIIntegerValue(5);
			if (fleetRemnantArrivalDue != null) {
				if (fleetRemnantArrival != null) {
					fleetRemnantArrival.cancel();
				}
				// The new time is stored before scheduling, so a later recover uses the adjusted
				// value.
				long timeLeft = fleetRemnantArrivalDue - now;
				long adjustedFleetRemnantArrivalDue = now + (long) (timeLeft * timeShift);
				fleetRemnantArrival = new FleetRemnantArrival();
				putAIIntegerValue(5, adjustedFleetRemnantArrivalDue);
				context.getTaskManager().scheduleAbsolute(fleetRemnantArrival, adjustedFleetRemnantArrivalDue);
			}
		}
		// The three zone-related timers are retimed only while the zone stands. After dissolution
		// their tasks stop themselves anyway.
		if (!isNeutralZoneDissolved()) {
			Long neutralZoneDissolutionTime = getAIIntegerValue(4);
			if (neutralZoneDissolutionTime != null) {
				if (neutralZoneDissolution != null) {
					neutralZoneDissolution.cancel();
				}
				long timeLeft = neutralZoneDissolutionTime - now;
				long adjustedNeutralZoneDissolutionTime = now + (long) (timeLeft * timeShift);
				neutralZoneDissolution = new NeutralZoneDissolution();
				putAIIntegerValue(4, adjustedNeutralZoneDissolutionTime);
				context.getTaskManager().scheduleAbsolute(neutralZoneDissolution, adjustedNeutralZoneDissolutionTime);
			}
			Long playerContainmentTickTime = getAIIntegerValue(2);
			if (playerContainmentTickTime != null) {
				if (playerContainmentTick != null) {
					playerContainmentTick.cancel();
				}
				long timeLeft = playerContainmentTickTime - now;
				long adjPlayerContainmentTickTime = now + (long) (timeLeft * timeShift);
				playerContainmentTick = new PlayerContainmentTick();
				putAIIntegerValue(2, adjPlayerContainmentTickTime);
				context.getTaskManager().scheduleAbsolute(playerContainmentTick, adjPlayerContainmentTickTime);
			}
			Long privateerBaseDiscoveryTime = getAIIntegerValue(11);
			if (privateerBaseDiscoveryTime != null) {
				if (privateerBaseDiscovery != null) {
					privateerBaseDiscovery.cancel();
				}
				long timeLeft = privateerBaseDiscoveryTime - now;
				long adjPrivateerBaseDiscoveryTime = now + (long) (timeLeft * timeShift);
				privateerBaseDiscovery = new PrivateerBaseDiscovery();
				putAIIntegerValue(11, adjPrivateerBaseDiscoveryTime);
				context.getTaskManager().scheduleAbsolute(privateerBaseDiscovery, adjPrivateerBaseDiscoveryTime);
			}
		}
	}

	@Override
	public void flagsChanged(SettingsManager manager, int oldFlags, int newFlags) {
	}

	/**
	 * Treats a missing value as 0, so the first call stores and returns 1.
	 */
	private long incrementAIIntegerValue(int key) {
		long value = getAIIntegerValue(key, 0L) + 1L;
		putAIIntegerValue(key, value);
		return value;
	}

	/**
	 * Counts destroyed factions per group bucket. The second destroyed Empire, Interior or
	 * Federation faction starts the Interior alliance chain, and the second destroyed Roamer
	 * faction starts the Roamer chain. Outcast losses are only counted.
	 */
	@Override
	public void factionDestroyed(Faction faction) {
		switch (faction.getGroup()) {
		case Empire:
		case Interior:
		case Federation:
			// The counter is checked with >= 2, so every later loss checks again, but the null
			// check on key 14 stops a second chain while one is stored.
			if (incrementAIIntegerValue(8) >= 2L) {
				if (getAIIntegerValue(14) == null) {
					Long interiorAlliance = context.getClock().getTimeInMillans() + getInteriorAllianceNegotiationTimeMillans();
					putAIIntegerValue(14, interiorAlliance);
					context.getTaskManager().scheduleAbsolute(new InteriorAllianceFormation(), interiorAlliance);
				}
			}
			break;
		case Outcast:
			incrementAIIntegerValue(9);
			break;
		case Roamer:
			// For example, the first destroyed Roamer faction raises key 7 to 1 and does nothing
			// else. The second raises it to 2 and schedules a Roamer alliance within a
			// sixty-fourth of a unit plus up to a sixteenth.
			if (incrementAIIntegerValue(7) >= 2L) {
				if (getAIIntegerValue(10) == null) {
					Long roamerAlliance = context.getClock().getTimeInMillans() + getRoamerAllianceNegotiationTimeMillans();
					putAIIntegerValue(10, roamerAlliance);
					context.getTaskManager().scheduleAbsolute(new RoamerAllianceFormation(), roamerAlliance);
				}
			}
			break;
		default:
		}
	}
}
