/*
 * Runs a computer-controlled faction. It adjusts the faction's opinions and treaties toward the
 * player and others, sorts its fleets into roles, and turns those roles into assault, defence,
 * interdiction and transport moves on timed ticks. Roles and scratch state are numbered AI values
 * on fleets and on the faction, and fleet key 100 is the purpose. registerFleet mirrors purposes
 * into per-system maps and role sets that later decisions read. context is set only in init, which
 * also starts the assault and defence tick chains from saved times. Most decisions take the shared
 * BigLock and queue jumps on the task manager, while subclasses supply sizes, names, tick lengths
 * and jumping.
 */
package diaspora.storyline.classic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.ActiveAI;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionAIContextViewPanel;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionFleetAIContextViewPanel;
import diaspora.faction.FactionListener;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Government;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.FactionRelationListener;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.SolarModelListener;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.Storyline;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractClassicFactionController implements
		ClassicFactionController, FactionListener {

	/**
	 * Callback that ignores every task event and offers no behaviour. It is handed to rendezvous
	 * moves, general jumps and restored tasks where the controller has nothing to do when the task
	 * ends.
	 */
	public static final FleetTaskCallback DEFAULT_TASK_CALLBACK = new FleetTaskCallback() {

		@Override
		public void taskInterrupted(FleetTask task) {
		}

		@Override
		public void taskComplete(FleetTask task) {
		}

		@Override
		public void taskFailed(FleetTask task) {
		}

		@Override
		public Behaviour getBehaviour() {
			return null;
		}

		@Override
		public void recover(FleetTask task) {
		}

	};

	/**
	 * The nine merchandise freight types, gathered in one array so they can be iterated together.
	 */
	public static final FreightType[] MERCHANDISE_TYPES =
			new FreightType[] { FreightType.MERCHANDISE_BEVERAGE,
					FreightType.MERCHANDISE_ESSENTIAL_OILS,
					FreightType.MERCHANDISE_FLOWERS,
					FreightType.MERCHANDISE_FRUIT,
					FreightType.MERCHANDISE_GEMSTONES,
					FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
					FreightType.MERCHANDISE_PETS,
					FreightType.MERCHANDISE_PSYCHOACTIVE,
					FreightType.MERCHANDISE_SPICES };

	/**
	 * Manifest holding a single item, 16 units of SUPPLIES_FOREIGN_AID, filled once by the static
	 * block below.
	 */
	protected static final List<ManifestItem> FOREIGN_AID =
			new LinkedList<ManifestItem>();
	static {
		FOREIGN_AID.add(new ManifestItem(FreightType.SUPPLIES_FOREIGN_AID, 16));
	}

	protected final Faction faction;
	protected final FactionNameFactory nameFactory;
	/**
	 * Set by init and null until then. Every method that reaches the clock, task manager,
	 * randomizer or faction manager depends on init having run.
	 */
	protected DiasporaContext context;
	/**
	 * Systems where the player contests this faction. Each one lowers the Encroachment opinion
	 * modifier, which is recomputed on every add, every remove and every daily tick.
	 */
	protected Set<SolarModel> playerContestedSystems =
			new HashSet<SolarModel>();
	/**
	 * Last system reported as watched to aiSolarModelListener. It is cleared only when that same
	 * system stops being watched.
	 */
	protected SolarModel watchedSystem = null;

	/**
	 * One guard fleet (purpose 3) per system UID, and a later put for the same UID replaces the
	 * earlier fleet. Stale entries are pruned lazily by getGuardFleet, not by fleet removal
	 * events.
	 */
	protected final Map<String, Fleet> guardFleetsBySolarModelUID =
			new TreeMap<String, Fleet>();
	/**
	 * Tackle fleets (purpose 5) keyed by home system UID. getTackleFleet prunes an entry only once
	 * its fleet is destroyed.
	 */
	protected final Map<String, Fleet> tackleFleetsBySolarModelUID =
			new TreeMap<String, Fleet>();
	/**
	 * Interdiction fleets (purpose 10) keyed by home system UID (string key 109).
	 * getInterdictionFleet drops an entry once its fleet is destroyed or changes purpose.
	 */
	protected final Map<String, Fleet> interdictionFleetsBySolarModelUID =
			new TreeMap<String, Fleet>();
	/**
	 * Purpose 34 fleets in a TreeSet, so iteration follows Fleet's natural ordering.
	 * SystemThreatTick picks its responders from this set in that order.
	 */
	protected final Set<Fleet> factionDefenceFleets = new TreeSet<Fleet>();
	/**
	 * Purpose 16 fleets. They receive disbanded fleets, scale the commerce and aid thresholds, and
	 * anchor getHubNeighbours, getPrimaryBase and refugee counts.
	 */
	protected final Set<Fleet> hubFleets = new HashSet<Fleet>();
	/**
	 * Purpose 15 and 20 fleets. getNearestIdleSeedFleet also prunes entries whose fleet no longer
	 * qualifies.
	 */
	protected final Set<Fleet> seedFleets = new HashSet<Fleet>();

	/**
	 * When a transport task completes, waits 1024 * 512 = 524,288 millans and then parks the fleet
	 * around its system's primary; every other event is ignored. It is an instance field because
	 * it calls orbitPrimary and reads context.
	 */
	public final FleetTaskCallback TRANSPORT_TASK_CALLBACK =
			new FleetTaskCallback() {

				@Override
				public void taskInterrupted(FleetTask task) {

				}

				@Override
				public void taskComplete(final FleetTask task) {
					context.getTaskManager().scheduleRelative(new Runnable() {

						@Override
						public void run() {
							orbitPrimary(task.getFleet());
						}

					}, 1024 * 512L);
				}

				@Override
				public void taskFailed(FleetTask task) {

				}

				@Override
				public Behaviour getBehaviour() {
					return null;
				}

				@Override
				public void recover(FleetTask task) {

				}

			};
	/**
	 * Uses the same 524,288 millan delay as the transport callback, but sends a finished scout to
	 * orbit a random body through orbitRandom.
	 */
	public final FleetTaskCallback SCOUT_TASK_CALLBACK =
			new FleetTaskCallback() {

				@Override
				public void taskInterrupted(FleetTask task) {

				}

				@Override
				public void taskComplete(final FleetTask task) {
					context.getTaskManager().scheduleRelative(new Runnable() {

						@Override
						public void run() {
							orbitRandom(task.getFleet());
						}

					}, 1024 * 512L);
				}

				@Override
				public void taskFailed(FleetTask task) {

				}

				@Override
				public Behaviour getBehaviour() {
					return null;
				}

				@Override
				public void recover(FleetTask task) {

				}

			};

	/**
	 * Base transport interval of 1024 * 1024 * 512 = 536,870,912 millans.
	 * getTransportTickDurationMillans adds up to a quarter more at random.
	 */
	private static final long BASE_TRANSPORT_TICK_TIME_MILLANS =
			1024l * 1024 * 512;

	/**
	 * Base interdiction interval of 8,388,608 millans, jittered upward by up to a quarter in
	 * getInterdictionTickDurationMillans.
	 */
	protected static final long BASE_INTERDICTION_TICK_TIME_MILLANS =
			1024l * 1024 * 8;

	/**
	 * 134,217,728 millans, jittered by getMobileGuardTransferTickDurationMillans.
	 */
	protected static final long BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS =
			1024l * 1024 * 128;

	/**
	 * 134,217,728 millans, jittered by getMobileGuardTickDurationMillans.
	 */
	protected static final long BASE_MOBILE_GUARD_TICK_TIME_MILLANS =
			1024l * 1024 * 128;

	/**
	 * 8,388,608 millans between SystemThreatTick runs before the random quarter is added.
	 */
	protected static final long BASE_SYSTEM_THREAT_TICK_TIME_MILLANS =
			1024l * 1024 * 8;

	/**
	 * Built once in the constructor and shared by every system it is attached to. It detaches
	 * itself from a system once this faction has no fleets left there.
	 */
	protected final SolarModelListener aiSolarModelListener;

	/**
	 * Holds at most one open MiningViolation demand per system. playerDemandAdded and
	 * playerDemandRemoved keep it in step, and dailyTick ages entries out.
	 */
	protected Map<SolarModel, FactionDemand> miningViolationDemands =
			new TreeMap<SolarModel, FactionDemand>();

	/**
	 * Opinion of the player needed both to join an alliance containing the player and to admit the
	 * player; 40 passes and 39 fails.
	 */
	private static final int PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION = 40;

	/**
	 * The constructor calls the overridable getAISolarModelListener, so an override runs before
	 * any subclass field initialisers and must not depend on them.
	 */
	public AbstractClassicFactionController(Faction faction,
			FactionNameFactory nameFactory) {
		super();
		this.faction = faction;
		this.nameFactory = nameFactory;
		this.aiSolarModelListener = getAISolarModelListener();
	}

	@Override
	public void init(final DiasporaContext context) {
		this.context = context;

		// Marks every relation to another non-player faction as seen, so the computer factions
		// start out known to each other. The relation to the player and to this faction itself is
		// left untouched.
		for (final Faction faction : context.getFactionManager().getFactions()) {
			if (faction != this.faction && !faction.isPlayerFaction()) {
				final FactionRelation relation =
						this.faction.getRelationTo(faction);

				relation.setSeen(true);
			}
		}

		// Registers for this faction's own events; factionAttitudeChanged, factionFleetRemoved and
		// the other FactionListener hooks depend on this.
		faction.addFactionListener(this);

		final FactionRelation relationToPlayer =
				faction.getRelationTo(context.getFactionManager()
						.getPlayerFaction());

		// Treaty, modifier-list and opinion updates on the player relation each queue
		// updateTreaties on the task manager instead of running it inside the notification.
		// Influence changes are ignored.
		relationToPlayer
				.addFactionRelationListener(new FactionRelationListener() {

					@Override
					public void treatyImage(FactionRelation relation,
							Collection<Treaty> treaties,
							Collection<PossibleTreaty> possibleTreaties) {
						context.getTaskManager().execute(new Runnable() {

							@Override
							public void run() {
								updateTreaties(relationToPlayer);
							}

						});
					}

					@Override
					public void opinionModifierUpdated(
							final FactionRelation relation,
							Collection<OpinionModifier> modifiers,
							final int oldOpinion, final int newOpinion) {
						context.getTaskManager().execute(new Runnable() {

							@Override
							public void run() {
								updateTreaties(relationToPlayer);
								// Only a real change in opinion is passed on; updatePlayerOpinion
								// itself acts only when opinion fell.
								if (oldOpinion != newOpinion) {
									updatePlayerOpinion(relationToPlayer,
											oldOpinion, newOpinion);
								}
							}

						});
					}

					@Override
					public void influenceImage(FactionRelation relation,
							int influence) {
					}

					@Override
					public void opinionModifierImage(FactionRelation relation,
							Collection<OpinionModifier> modifiers) {
						context.getTaskManager().execute(new Runnable() {

							@Override
							public void run() {
								updateTreaties(relationToPlayer);
							}

						});
					}

					@Override
					public void influenceUpdated(FactionRelation relation,
							int oldInfluence, int newInfluence) {
					}

					@Override
					public String toString() {
						return getClass().getName() + " [" + relationToPlayer
								+ "]";
					}

				});

		// A duration of zero or less disables the assault tick entirely. Otherwise a time already
		// stored under key 110 is reused so the chain resumes where it stopped, and only when none
		// is stored is the first tick set one full duration from now.
		final long assaultTickDurationMillans =
				getAssaultTickDurationMillans();
		if (assaultTickDurationMillans > 0) {
			long assaultTickTimeMillans;
			// Faction AI integer 110 holds the next assault tick time
			final Long savedAssaultTickTimeMillans =
					faction.getAIIntegerValue(110);
			if (savedAssaultTickTimeMillans == null) {
				assaultTickTimeMillans =
						context.getClock().getTimeInMillans()
								+ assaultTickDurationMillans;
				faction.putAIIntegerValue(110,
						assaultTickTimeMillans);
			}
			else {
				assaultTickTimeMillans = savedAssaultTickTimeMillans;
			}

			context.getTaskManager().scheduleAbsolute(
					new FactionAssaultTick(),
					assaultTickTimeMillans);
		}

		// Same scheme for the defence tick, with key 137 holding its next time.
		final long defenceTickDurationMillans =
				getDefenceTickDurationMillans();
		if (defenceTickDurationMillans > 0) {
			long defenceTickTimeMillans;
			// Faction AI integer 137 holds the next defence tick time
			final Long savedDefenceTickTimeMillans =
					faction.getAIIntegerValue(137);
			if (savedDefenceTickTimeMillans == null) {
				defenceTickTimeMillans =
						context.getClock().getTimeInMillans()
								+ defenceTickDurationMillans;
				faction.putAIIntegerValue(137,
						defenceTickTimeMillans);
			}
			else {
				defenceTickTimeMillans = savedDefenceTickTimeMillans;
			}

			context.getTaskManager().scheduleAbsolute(
					new FactionDefenceTick(),
					defenceTickTimeMillans);
		}
	}

	/**
	 * Fleets outside any system are destroyed. The rest are re-registered into the role maps and
	 * sets and handed to establishControlImpl synchronously, unlike establishControl.
	 */
	@Override
	public void recover(RecoveryYellowPages yellowPages) {
		for (final Fleet fleet : faction.getFleets()) {
			if (fleet.getSolarModel() == null) {
				fleet.destroy();
			}
			else {
				registerFleet(fleet);
				establishControlImpl(fleet);
			}
		}
	}

	/**
	 * Same registration as recover, but queued on the task manager, so the fleet is not yet in the
	 * role maps when this returns.
	 */
	@Override
	public void establishControl(final Fleet fleet) {
		context.getTaskManager().execute(new Runnable() {

			@Override
			public void run() {
				registerFleet(fleet);
				establishControlImpl(fleet);
			}

		});
	}

	/**
	 * Reads purpose key 100 and files the fleet into the matching map or set; a fleet with no
	 * purpose or an unlisted one is not registered. For the per-system roles, the home system UID
	 * (string key 109) defaults to the fleet's current system and is stored back, so later lookups
	 * use the same key.
	 */
	private void registerFleet(Fleet fleet) {
		String systemUID;
		// Fleet AI integer 100 holds the fleet's purpose
		final Long purposeLong = fleet.getAIIntegerValue(100);
		if (purposeLong != null) {
			int purpose = purposeLong.intValue();

			switch (purpose) {
			case 3:
				systemUID =
						fleet.getAIStringValue(109);
				if (systemUID == null) {
					systemUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109,
							systemUID);
				}
				registerGuardFleet(systemUID, fleet);
				break;

			case 10:
				systemUID =
						fleet.getAIStringValue(109);
				if (systemUID == null) {
					systemUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109,
							systemUID);
				}
				registerInterdictionFleet(systemUID, fleet);
				break;

			case 5:
				systemUID =
						fleet.getAIStringValue(109);
				if (systemUID == null) {
					systemUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109,
							systemUID);
				}
				registerTackleFleet(systemUID, fleet);
				break;

			// Defence fleets also get an immediate check, in case hostiles already share their
			// system.
			case 34:
				registerFactionDefenceFleet(fleet);
				checkFactionDefence(fleet);
				break;

			case 15:
			case 20:
				registerSeedFleet(fleet);
				break;

			case 16:
				registerHubFleet(fleet);
				break;
			}
		}
	}

	/**
	 * Under the shared lock, refreshes the Encroachment modifier and expires mining demands. A
	 * demand stays only while this faction survives, still occupies the demand's system, and saw
	 * an update within 1024 * 1024 * 64 = 67,108,864 millans. playerMiningSystem refreshes a
	 * demand at most every 33,554,432 millans, so continued mining keeps it alive.
	 */
	@Override
	public void dailyTick(double days) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			updateContestedRelationModifier();

			final Faction playerFaction =
					context.getFactionManager().getPlayerFaction();
			final long timeInMillans = context.getClock().getTimeInMillans();
			final List<FactionDemand> removal = new LinkedList<FactionDemand>();
			if (miningViolationDemands.size() > 0) {
				for (FactionDemand demand : miningViolationDemands.values()) {
					if (!faction.isDestroyed()
							&& isFactionOccupied(
									demand.getReferenceSolarModel(),
									faction)) {
						if (timeInMillans - demand.getUpdatedMillans() <= 1024l * 1024 * 64) {
							continue;
						}
					}

					removal.add(demand);
				}
			}
			// Expired demands are collected first and removed from the player afterwards, keeping
			// removals out of the loop over miningViolationDemands.
			for (FactionDemand demand : removal) {
				playerFaction.removeDemand(demand);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void yearlyTick() {
	}

	/**
	 * Restored tasks get the no-op callback unless a subclass overrides this.
	 */
	@Override
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
		return DEFAULT_TASK_CALLBACK;
	}

	protected abstract void establishControlImpl(Fleet fleet);

	/**
	 * Fleet movement and combat hooks do nothing here and can be overridden.
	 */
	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
	}

	@Override
	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {

	}

	@Override
	public void factionFleetPostPlayerCombat(final SolarModel solarModel,
			final Fleet enemyFleet, final Fleet friendlyFleet,
			long timeInMillans) {
	}

	@Override
	public void factionFleetPostAICombat(final SolarModel solarModel,
			final Fleet enemyFleet, final Fleet friendlyFleet, long timeInMillans) {
	}

	/**
	 * Chooses, among our fleets with at least half the enemy's threat, the one whose threat is
	 * closest to the enemy's; returns null if none qualifies. Example: an enemy of 100 against
	 * ours at 40, 60 and 130 drops 40 (below 50), then 130 (delta 30) beats 60 (delta 40). On a
	 * tie the earlier fleet stays, because only a strictly smaller delta replaces it.
	 */
	@Override
	public Fleet queryInterdict(Fleet enemyFleet, List<Fleet> ourFleets) {
		final double enemyThreat = enemyFleet.getThreat();
		Fleet interdictor = null;
		double threatDelta = 0;
		for (Fleet fleet : ourFleets) {
			final double ourThreat = fleet.getThreat();
			if (ourThreat >= enemyThreat / 2) {
				if (interdictor == null) {
					interdictor = fleet;
					threatDelta = Math.abs(enemyThreat - ourThreat);
				}
				else {
					final double delta = Math.abs(enemyThreat - ourThreat);
					if (delta < threatDelta) {
						interdictor = fleet;
						threatDelta = delta;
					}
				}
			}
		}

		return interdictor;
	}

	@Override
	public InfoPanel getInfoPanel(DiasporaContext context) {
		return new FactionAIContextViewPanel(context, faction);
	}

	@Override
	public InfoPanel getInfoPanel(DiasporaContext context, Fleet fleet) {
		return new FactionFleetAIContextViewPanel(context, faction, fleet);
	}

	/**
	 * Ignores changes where this faction is not the subject. For the player as object, occupied
	 * systems refresh their encroachment demands at once. A move from non-hostile to hostile is
	 * then handled on the task manager: Tribute demands listed by
	 * object.getFactionDemands(faction) are removed, treaties are recomputed and the subclass
	 * begins hostilities.
	 */
	@Override
	public void factionAttitudeChanged(Faction subject, final Faction object,
			final RelationSummary pre, final RelationSummary post) {
		if (subject != faction) {
			return;
		}
		if (object.isPlayerFaction()) {
			for (SolarModel occupiedSystem : getOccupiedSystems()) {
				occupiedSystem.updateEncroachmentDemands();
			}

			context.getTaskManager().execute(new Runnable() {

				@Override
				public void run() {
					if (!pre.isHostile() && post.isHostile()) {
						List<FactionDemand> toRemove =
								new LinkedList<FactionDemand>();
						// Collected first and removed after the loop, so the demand collection is
						// not changed while it is being iterated.
						for (FactionDemand demand : object
								.getFactionDemands(faction)) {
							switch (demand.getType()) {
							case Tribute:
								toRemove.add(demand);
								break;
							}
						}
						for (FactionDemand demand : toRemove) {
							object.removeDemand(demand);
						}

						updateTreaties(post.getRelation());

						beginHostilities(object);
					}
				}

			});
		}
	}

	@Override
	public void factionDestroyed(Faction destroyed) {
	}

	/**
	 * Adding a system already present changes nothing in the set but still recomputes the
	 * modifier.
	 */
	@Override
	public void addPlayerContestedSystem(SolarModel solarModel) {
		playerContestedSystems.add(solarModel);
		updateContestedRelationModifier();
	}

	/**
	 * Removing an absent system is harmless and still recomputes the modifier.
	 */
	@Override
	public void removePlayerContestedSystem(SolarModel solarModel) {
		playerContestedSystems.remove(solarModel);
		updateContestedRelationModifier();
	}

	/**
	 * Sets the Encroachment modifier rather than incrementing it. Each contested system with an
	 * encroachment demand from this faction subtracts 1 plus the demand's age divided by
	 * 268,435,456 millans, and each system without one subtracts 10. Example: one demand aged
	 * 600,000,000 (600,000,000 / 268,435,456 = 2, plus 1) and one system with no demand give -13.
	 * No contested systems give 0.
	 */
	private void updateContestedRelationModifier() {
		final FactionRelation relationToPlayer =
				faction.getRelationTo(context.getFactionManager()
						.getPlayerFaction());

		int modifier = 0;
		for (SolarModel contestedSystem : playerContestedSystems) {
			final FactionDemand existingDemand =
					contestedSystem.getEncroachmentDemand(faction);

			if (existingDemand != null) {
				modifier -=
						((context.getClock().getTimeInMillans() - existingDemand
								.getCreatedMillans()) / (1024l * 1024 * 256) + 1);
			}
			else {
				modifier -= 10;
			}
		}
		relationToPlayer.setOpinionModifier(OpinionModifierTrigger.Encroachment,
				modifier);
	}

	/**
	 * Adjusts this faction's opinion of the event's agent by what it did and to whom; events this
	 * faction caused are ignored. Commerce or aid toward a friend (a shared alliance) adds 1 and
	 * toward a rival subtracts 1. Such acts aimed at this faction itself have no effect here.
	 */
	@Override
	public void processDiplomaticEvent(DiplomaticEvent event) {
		final Faction agent = event.getAgent();
		final Faction object = event.getObject();

		if (agent == faction) {
			return;
		}

		switch (event.getType()) {
		case Commerce:
			if (object != faction) {
				if (isFriend(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.CommerceFriend, 1);
				}
				else if (isRival(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.CommerceRival, -1);
				}
			}
			break;

		case ForeignAid:
			if (object != faction) {
				if (isFriend(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.AidFriend, 1);
				}
				else if (isRival(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.AidRival, -1);
				}
			}
			break;

		// Hostility against this faction costs 10 and hostility against a friend costs 2, while
		// hostility against a rival earns 2.
		case Hostilities:
			if (object == faction) {
				faction.getRelationTo(agent)
						.incrementOpinionModifier(
								OpinionModifierTrigger.Hostilities, -10);
			}
			else {
				if (isFriend(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.HostilitiesVFriend,
									-2);
				}
				else if (isRival(object)) {
					faction.getRelationTo(agent)
							.incrementOpinionModifier(
									OpinionModifierTrigger.HostilitiesVRival, 2);
				}
			}
			break;

		// The event's attachment must be a CombatConclusionAttachment or the cast fails. Damage
		// scales the change, truncated to int: against this faction it is 80 times damage when
		// sovereign and 20 otherwise, and against others 8 or 4. Example: damage 0.5 in a
		// sovereign fight gives -40 directly, or -4 against a friend and +4 against a rival.
		case CombatConclusion:
			final CombatConclusionAttachment attachment =
					(CombatConclusionAttachment) event.getAttachment();

			if (object == faction) {
				final FactionRelation relation =
						faction.getRelationTo(agent);
				final int opinionModifierDelta =
						(int) ((attachment.isSovereign() ? 80 : 20) * attachment
								.getDamage());
				relation.incrementOpinionModifier(
						OpinionModifierTrigger.Hostilities,
						-opinionModifierDelta);
			}
			else {
				final int opinionModifierDelta =
						(int) ((attachment.isSovereign() ? 8 : 4) * attachment
								.getDamage());
				if (isFriend(object)) {
					final FactionRelation relation =
							faction.getRelationTo(agent);
					relation.incrementOpinionModifier(
							OpinionModifierTrigger.HostilitiesVFriend,
							-opinionModifierDelta);
				}
				else if (isRival(object)) {
					final FactionRelation relation =
							faction.getRelationTo(agent);
					relation.incrementOpinionModifier(
							OpinionModifierTrigger.HostilitiesVRival,
							opinionModifierDelta);
				}
			}
			break;

		// Any neutral zone violation by the agent costs 20, whoever the object was.
		case ViolationNeutralZone:
			final FactionRelation relation = faction.getRelationTo(agent);
			relation.incrementOpinionModifier(
					OpinionModifierTrigger.ViolationNeutralZone, -20);
			break;
		}
	}

	/**
	 * Does nothing for a fleet outside a system or in a system without a primary orbitable.
	 */
	protected final void orbitPrimary(Fleet fleet) {
		final SolarModel solarModel = fleet.getSolarModel();
		if (solarModel != null) {
			final Orbitable primary = solarModel.getPrimaryOrbitable();
			if (primary != null) {
				fleet.orbit(primary);
			}
		}
	}

	/**
	 * Same guards as orbitPrimary, aimed at the system's filament field.
	 */
	protected final void orbitFilament(Fleet fleet) {
		final SolarModel solarModel = fleet.getSolarModel();
		if (solarModel != null) {
			final OrbitalResourceField filament = solarModel.getFilamentField();
			if (filament != null) {
				fleet.orbit(filament);
			}
		}
	}

	/**
	 * Gives a 25 in 100 chance of the primary; otherwise any orbitable in the sorted list has
	 * equal odds, the primary included. Nothing happens when the chosen branch finds nothing to
	 * orbit.
	 */
	protected void orbitRandom(Fleet fleet) {
		final SolarModel solarModel = fleet.getSolarModel();
		if (solarModel != null) {
			if (context.getRandomizer().nextInt(100) < 25) {
				final Orbitable primary = solarModel.getPrimaryOrbitable();
				if (primary != null) {
					fleet.orbit(primary);
				}
			}
			else {
				final List<Orbitable> orbitables =
						solarModel.getOrbitableSortedList();
				if (orbitables.size() > 0) {
					fleet.orbit(orbitables.get(context.getRandomizer()
							.nextInt(orbitables.size())));
				}
			}
		}
	}

	protected abstract int getAssaultFleetMaxSize();

	protected abstract int getDefenceFleetMaxSize();

	protected abstract void militaryJump(Fleet fleet, SolarModel destination);

	protected abstract String getAssaultFleetName(Fleet fleet,
			SolarModel destination);

	protected abstract String getDefenceFleetName(Fleet fleet,
			SolarModel currentSystem);

	/**
	 * Pairs each occupied system with itself and with each AI-adjacent system. A system next to
	 * two occupied systems therefore appears once for each pair.
	 */
	protected Set<SystemNeighbour> getNeighbouringSystems() {
		final Set<SystemNeighbour> neighbouringSystems =
				new HashSet<SystemNeighbour>();
		for (final SolarModel occupied : getOccupiedSystems()) {
			addNeighbouringSystems(neighbouringSystems, occupied);
		}
		return neighbouringSystems;
	}

	protected Set<SystemNeighbour> getNeighbouringSystems(SolarModel occupied) {
		final Set<SystemNeighbour> neighbouringSystems =
				new HashSet<SystemNeighbour>();
		addNeighbouringSystems(neighbouringSystems, occupied);
		return neighbouringSystems;
	}

	protected void addNeighbouringSystems(
			final Set<SystemNeighbour> neighbouringSystems,
			final SolarModel occupied) {
		neighbouringSystems.add(new SystemNeighbour(occupied, occupied));
		for (final SolarModel neighbour : occupied.getAIAdjacentModels()) {
			neighbouringSystems
					.add(new SystemNeighbour(occupied, neighbour));
		}
	}

	/**
	 * Returns true at the first occupier other than this faction, the player included.
	 */
	protected boolean isForeignOccupied(SolarModel solarModel) {
		for (final Faction occupyingFaction : solarModel
				.getOccupyingFactions()) {
			if (occupyingFaction == faction) {
				continue;
			}
			return true;
		}
		return false;
	}

	protected boolean isFactionOccupied(SolarModel solarModel, Faction target) {
		return solarModel.getOccupyingFactions().contains(target);
	}

	/**
	 * Like isForeignOccupied, but also skips the player, so only other non-player factions count.
	 */
	protected boolean isNonPlayerOccupied(SolarModel solarModel) {
		for (final Faction occupyingFaction : solarModel
				.getOccupyingFactions()) {
			if (occupyingFaction == faction
					|| occupyingFaction.isPlayerFaction()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * True only when at least one other non-player faction occupies the system and every such
	 * occupier is in Group.Roamer. The first non-Roamer returns false at once, and having no other
	 * occupier also gives false.
	 */
	protected boolean isRoamerOccupied(SolarModel solarModel) {
		boolean isOccupied = false;
		for (final Faction occupyingFaction : solarModel
				.getOccupyingFactions()) {
			if (occupyingFaction == faction
					|| occupyingFaction.isPlayerFaction()) {
				continue;
			}
			if (occupyingFaction.getGroup() == Group.Roamer) {
				isOccupied = true;
			}
			else {
				return false;
			}
		}
		return isOccupied;
	}

	/**
	 * Uses a default minimum of 1,000,000 in fleet volume.
	 */
	protected boolean isPlayerOccupied(SolarModel solarModel) {
		return isPlayerOccupied(solarModel, 1000000);
	}

	/**
	 * Only the first player faction among the occupiers is judged, since that branch returns
	 * either way. A player sovereignty claim younger than 0x200000000 millans counts as
	 * occupation. Otherwise the player needs fleets with spares totalling at least minThreat in
	 * volume: with the default, two supplied fleets of 600,000 give 1,200,000 and count, while a
	 * third fleet without spares adds nothing.
	 */
	protected boolean isPlayerOccupied(SolarModel solarModel, double minThreat) {
		for (final Faction occupyingFaction : solarModel
				.getOccupyingFactions()) {
			if (!occupyingFaction.isPlayerFaction()) {
				continue;
			}
			final SovereigntyClaim sovereigntyClaim =
					solarModel.getSovereigntyClaims().get(occupyingFaction);
			if (sovereigntyClaim != null) {
				final long scannedFor =
						context.getClock().getTimeInMillans()
								- sovereigntyClaim
										.getTimeInMillans();
				if (scannedFor < 0x200000000l) {
					// A recent sovereignty claim counts as occupied
					return true;
				}
			}

			double sparesVolume = 0;
			for (final Fleet playerFleet : solarModel.getPlayerFleets()) {
				if (playerFleet.getSparesDays() > 0) {
					sparesVolume += playerFleet.getVolume();
				}
			}

			// Require at least this much fleet volume with spares to contest system
			return sparesVolume >= minThreat;
		}
		return false;
	}

	/**
	 * Stamps the claim with the current time, and claim ages are measured from that time. A
	 * faction allied with the player also marks the system's volume as player-scanned.
	 */
	protected void addSovereigntyClaim(SolarModel solarModel) {
		solarModel.addSovereigntyClaim(faction, new SovereigntyClaim(
				context.getClock().getTimeInMillans()));
		if (faction.isAlliedWithPlayer()) {
			solarModel.getVolume().setPlayerScanned(true);
		}
	}

	/**
	 * Returns 1 plus the square root of volume over 2500, truncated. Example: volume 25,000,000
	 * has a root of 5000, giving 1 + 2 = 3. Any volume under 6,250,000 gives 1.
	 */
	protected int getFleetScale(Fleet fleet) {
		return (int) (1 + Math.sqrt(fleet.getVolume()) / 2500);
	}

	/**
	 * Affordability is checked against the hull module count, but the cost deducted is modules
	 * squared divided by pointsScale (integer division), so points can end below zero. Example: 20
	 * modules, scale 10 and 50 points pass and leave 10, while scale 1 would leave -350. The new
	 * member is initialised, attached to the fleet and recovered.
	 */
	protected boolean tryBuildMember(Fleet fleet, MobileHullDesign design,
			AtomicLong points, long pointsScale) {
		if (points.get() >= design.getHullModules()) {
			points.addAndGet(-(design.getHullModules()
					* design.getHullModules() / pointsScale));

			final FleetMember member =
					design.createLightweightFleetMember(
							context.getUIDManager().obtainShipUID(),
							createSkillModel());

			member.init(context);
			member.setFleet(fleet);
			member.recover();

			return true;
		}
		return false;
	}

	/**
	 * Uses the same cost rule, but the member is only initialised and collected into the list; it
	 * joins no fleet and is not recovered.
	 */
	protected boolean tryBuildMember(final List<FleetMember> members,
			MobileHullDesign design, AtomicLong points, long pointsScale) {
		if (points.get() >= design.getHullModules()) {
			points.addAndGet(-(design.getHullModules()
					* design.getHullModules() / pointsScale));

			final FleetMember member =
					design.createLightweightFleetMember(
							context.getUIDManager().obtainShipUID(),
							createSkillModel());

			member.init(context);
			members.add(member);

			return true;
		}

		return false;
	}

	/**
	 * Every controller shares the one BigLock. It is reentrant, so a method holding it can call
	 * others that take it again, as checkOffence does with checkForPlayer.
	 */
	protected final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Builds copies while the composition's count for the design's class, plus those built here,
	 * stays below maxClass and the shipyard capacity can hold the design's volume. Returns false
	 * as soon as points run short, and true when the loop ends by count or capacity. Example: with
	 * 1 existing, maxClass 3 and enough points, it builds 2.
	 */
	protected boolean tryBuildMultiple(MobileHullDesign design, int maxClass,
			Fleet fleet, DefaultFleetComposition composition,
			long pointsScalar, AtomicLong points) {
		int classFill =
				composition
						.getMemberClassCount(design.getTypeClass());
		while (classFill < maxClass
				&& composition.getMaxShipyardCapacity() >= design
						.getVolume()) {
			if (!tryBuildMember(fleet, design, points,
					pointsScalar)) {
				return false;
			}
			classFill++;
		}
		return true;
	}

	/**
	 * List variant: built members are only collected, so the composition's count does not grow and
	 * classFill is tracked locally.
	 */
	protected boolean tryBuildMultiple(MobileHullDesign design, int maxClass,
			List<FleetMember> members, DefaultFleetComposition composition,
			long pointsScalar, AtomicLong points) {
		int classFill =
				composition
						.getMemberClassCount(design.getTypeClass());
		while (classFill < maxClass
				&& composition.getMaxShipyardCapacity() >= design
						.getVolume()) {
			if (!tryBuildMember(members, design, points,
					pointsScalar)) {
				return false;
			}
			classFill++;
		}
		return true;
	}

	/**
	 * Returns 0 when there is no player faction or no peak has been recorded under key 50.
	 */
	protected long getPeakPlayerThreat() {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		if (playerFaction == null) {
			return 0;
		}
		// Faction AI integer 50 holds the peak threat
		return playerFaction.getAIIntegerValue(50, 0l);
	}

	/**
	 * Reuses members already in the fleet with the same type and type class, adding them to
	 * members until the class count reaches maxClass. It returns their summed maintenance SCU, or
	 * 0 without collecting anything when the class is already full. Example: count 1, maxClass 3
	 * and four matching members collect two.
	 */
	protected double tryObtainMultiple(MobileHullDesign design, int maxClass,
			List<FleetMember> members, DefaultFleetComposition composition,
			Fleet fleet) {
		int classFill =
				composition
						.getMemberClassCount(design.getTypeClass());
		double targetMaintenanceSCU = 0;
		if (classFill >= maxClass) {
			return 0;
		}
		for (final FleetMember member : fleet.getConstituents()) {
			if (member.getType().equals(design.getType())
					&& member.getTypeClass().equals(
							design.getTypeClass())) {
				members.add(member);

				classFill++;
				targetMaintenanceSCU += member.getMaintenanceSCU();

				if (classFill >= maxClass) {
					break;
				}
			}
		}
		return targetMaintenanceSCU;
	}

	/**
	 * Picks uniformly among this faction's immobile fleets in the system, or returns null when
	 * there are none.
	 */
	protected Fleet getTransportTarget(SolarModel systemModel) {
		final List<Fleet> bases = new ArrayList<Fleet>();
		for (Fleet fleet : systemModel.getFleets()) {
			if (!fleet.isMobile() && fleet.getFaction() == faction) {
				bases.add(fleet);
			}
		}
		if (bases.size() > 0) {
			return bases.get(context.getRandomizer().nextInt(bases.size()));
		}
		return null;
	}

	/**
	 * Rejects the mounting when one more entry would exceed the hard limit, or when count *
	 * individualPoints would push the list's specified volume past pointsThreshold. Example:
	 * specified volume 100 with 2 mounts of 30 gives 160, rejected at threshold 150 and accepted
	 * at 160. Added hardpoints start Active.
	 */
	protected static boolean tryAddMounting(MountingList list,
			EmplacementType type, int count, int individualPoints,
			long pointsThreshold, int mountPointHardLimit) {
		if (list.size() + 1 > mountPointHardLimit) {
			return false;
		}

		if (list.getSpecifiedVolume() + (count * individualPoints) > pointsThreshold) {
			return false;
		}

		list.add(new HardpointModel(new Emplacement(type, count,
				individualPoints),
				HardpointStatus.Active));

		return true;
	}

	/**
	 * Sets the limit and both thresholds in one call; null thresholds are handed on as given.
	 */
	protected final void setFreightLimits(final FreightStoreLimits limits,
			final FreightType freightType, final int bpLimit,
			final Integer exportThreshold, final Integer importThreshold) {
		limits.setBPLimit(freightType, bpLimit);
		limits.setBPExportThreshold(freightType, exportThreshold);
		limits.setBPImportThreshold(freightType, importThreshold);
	}

	protected final void setMarketPrice(final FreightStoreLimits limits,
			final FreightType freightType, final Long minPrice,
			final Long maxPrice) {
		limits.setLimitPrices(freightType, minPrice, maxPrice);
	}

	/**
	 * Tracks only MiningViolation demands tied to a system. A second demand for the same system
	 * replaces the first in the map.
	 */
	@Override
	public void playerDemandAdded(FactionDemand factionDemand) {
		final SolarModel referencedSolarModel =
				factionDemand.getReferenceSolarModel();

		switch (factionDemand.getType()) {
		case MiningViolation:
			if (referencedSolarModel != null) {
				miningViolationDemands.put(referencedSolarModel,
						factionDemand);

			}
			break;
		}
	}

	/**
	 * Removes the entry only if it still maps to this exact demand, so removing an older, replaced
	 * demand leaves the newer one tracked.
	 */
	@Override
	public void playerDemandRemoved(FactionDemand factionDemand) {
		final SolarModel referencedSolarModel =
				factionDemand.getReferenceSolarModel();

		switch (factionDemand.getType()) {
		case MiningViolation:
			if (referencedSolarModel != null) {
				miningViolationDemands
						.remove(referencedSolarModel, factionDemand);
			}
			break;
		}
	}

	/**
	 * Ignored while allied. The first report for a system raises a demand and costs 1 opinion.
	 * Later reports cost 1 more only when over 1024 * 1024 * 32 = 33,554,432 millans have passed
	 * since the last update, and they reset that time. Example: after an update at t, a report at
	 * t + 20,000,000 does nothing and one at t + 40,000,000 costs 1. The new demand enters
	 * miningViolationDemands through playerDemandAdded, not here.
	 */
	@Override
	public void playerMiningSystem(SolarModel solarModel) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		final FactionRelation relationToPlayer =
				faction.getRelationTo(playerFaction);

		if (!relationToPlayer.isAllied()) {
			final long timeInMillans =
					context.getClock().getTimeInMillans();
			final FactionDemand existingDemand =
					miningViolationDemands.get(solarModel);

			if (existingDemand == null) {
				playerFaction.addDemand(new FactionDemand(context, 0,
						timeInMillans, 0, faction,
						new DefaultFactionDemandModel(
								FactionDemandType.MiningViolation,
								"Cease resource extraction in "
										+ solarModel.getName()), null,
						solarModel));
				relationToPlayer.incrementOpinionModifier(
						OpinionModifierTrigger.MiningViolation, -1);

			}
			else {
				if (timeInMillans - existingDemand.getUpdatedMillans() > 1024l * 1024 * 32) {
					existingDemand.setUpdatedMillans(timeInMillans);
					relationToPlayer.incrementOpinionModifier(
							OpinionModifierTrigger.MiningViolation, -1);
				}
			}
		}
	}

	/**
	 * Overridable source of the systems that getNeighbouringSystems, getAssaultTargets and
	 * factionAttitudeChanged treat as held by this faction.
	 */
	protected Set<SolarModel> getOccupiedSystems() {
		return faction.getOccupiedSystemsSet();
	}

	/**
	 * At or above minOpinion the treaty is offered. Below it the offer is withdrawn, and at 10 or
	 * more below it an active treaty is also cancelled and the other side is told. Example for
	 * Trade (minimum -20): -25 only withdraws the offer, while -30 cancels an active Trade treaty.
	 */
	protected void checkTreatyOpinionPrerequisites(
			FactionRelation relationToPlayer, TreatyType treatyType,
			int opinion, int minOpinion) {
		if (opinion >= minOpinion) {
			relationToPlayer.addPossibleTreaty(new PossibleTreaty(treatyType));
		}
		else {
			relationToPlayer.removePossibleTreaty(treatyType);
			if (opinion <= minOpinion - 10
					&& relationToPlayer.isActiveTreaty(treatyType)) {
				relationToPlayer.getTarget().addMessage(
						new Message(context.getClock().getTimeInMillans(),
								faction, treatyType + " cancelled", faction
										.getFullName(true)
										+ " "
										+ faction.getPresentPerfectTense()
										+ " cancelled the "
										+ treatyType,
								true));
				context.getFactionManager().cancelTreaty(
						relationToPlayer.getOwner(),
						relationToPlayer.getTarget(), treatyType);
			}
		}
	}

	/**
	 * The remaining FactionListener callbacks ignore their events.
	 */
	@Override
	public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {
	}

	@Override
	public void factionFleetAdded(Faction faction, Fleet fleet) {
	}

	@Override
	public void factionAgentImage(Faction faction, Collection<Agent> agents) {
	}

	@Override
	public void factionAgentAdded(Faction faction, Agent agent) {
	}

	@Override
	public void factionAgentRemoved(Faction faction, Agent agent) {
	}

	@Override
	public void factionShipDesignImage(Faction faction,
			Collection<MobileHullDesign> designs) {
	}

	@Override
	public void factionShipDesignAdded(Faction faction, MobileHullDesign design) {
	}

	@Override
	public void factionShipDesignUpdated(Faction faction,
			MobileHullDesign design) {
	}

	@Override
	public void factionShipDesignRemoved(Faction faction,
			MobileHullDesign design) {
	}

	@Override
	public void factionAlertImage(Faction faction,
			Collection<FactionAlert> alerts) {
	}

	@Override
	public void factionAlertAdded(Faction faction, FactionAlert alert) {
	}

	@Override
	public void factionAlertRemoved(Faction faction, FactionAlert alert) {
	}

	@Override
	public void factionDramsUpdated(Faction faction, BigInteger drams) {
	}

	@Override
	public void factionStructureDesignImage(Faction faction,
			Collection<StaticHullDesign> designs) {
	}

	@Override
	public void factionStructureDesignAdded(Faction faction,
			StaticHullDesign design) {
	}

	@Override
	public void factionStructureDesignUpdated(Faction faction,
			StaticHullDesign design) {
	}

	@Override
	public void factionStructureDesignRemoved(Faction faction,
			StaticHullDesign design) {
	}

	@Override
	public void factionDemandImage(Faction faction,
			Collection<FactionDemand> demands) {
	}

	@Override
	public void factionDemandAdded(Faction faction, FactionDemand demand) {
	}

	@Override
	public void factionDemandRemoved(Faction faction, FactionDemand demand) {
	}

	@Override
	public void factionMessageImage(Faction faction, Collection<Message> messages) {
	}

	@Override
	public void factionMessageAdded(Faction faction, Message message) {
	}

	@Override
	public void factionMessageRemoved(Faction faction, Message message) {
	}

	@Override
	public void factionOccupiedSystemImage(Faction faction,
			Collection<SolarModel> occupiedSystems) {
	}

	@Override
	public void factionOccupiedSystemAdded(Faction faction,
			SolarModel occupiedSystem) {
	}

	@Override
	public void factionOccupiedSystemRemoved(Faction faction,
			SolarModel occupiedSystem) {
	}

	@Override
	public void factionAllianceUpdated(Faction faction, Alliance alliance) {

	}

	@Override
	public void factionNameChanged(Faction faction, String name) {
	}

	@Override
	public void factionPendingLegislationImage(Faction faction,
			Collection<PendingLegislation> pendingLegislation) {
	}

	@Override
	public void governmentUpdated(Faction faction, Government government) {
	}

	/**
	 * Hostility cancels and withdraws trade, cultural exchange and non-aggression. Otherwise each
	 * is offered or withdrawn by opinion: -20 for the first two and -10 for non-aggression. The
	 * NonAggressionPact and Alliance modifiers stand at their maximum while those relationships are
	 * active, and reset to 0 whenever they are not.
	 */
	protected void updateTreaties(FactionRelation relationToPlayer) {
		final int opinion = relationToPlayer.getOpinion();

		if (relationToPlayer.isHostile()) {
			context.getFactionManager().cancelTreaty(
					relationToPlayer.getOwner(), relationToPlayer.getTarget(),
					TreatyType.CulturalExchange);
			context.getFactionManager().cancelTreaty(
					relationToPlayer.getOwner(), relationToPlayer.getTarget(),
					TreatyType.Trade);
			context.getFactionManager().cancelTreaty(
					relationToPlayer.getOwner(), relationToPlayer.getTarget(),
					TreatyType.NonAggressionPact);
			relationToPlayer.removePossibleTreaty(TreatyType.CulturalExchange);
			relationToPlayer.removePossibleTreaty(TreatyType.Trade);
			relationToPlayer.removePossibleTreaty(TreatyType.NonAggressionPact);
		}
		else {
			checkTreatyOpinionPrerequisites(relationToPlayer,
					TreatyType.CulturalExchange, opinion, -20);
			checkTreatyOpinionPrerequisites(relationToPlayer, TreatyType.Trade,
					opinion, -20);
			checkTreatyOpinionPrerequisites(relationToPlayer,
					TreatyType.NonAggressionPact, opinion, -10);
		}

		if (!relationToPlayer.isActiveTreaty(TreatyType.NonAggressionPact)) {
			relationToPlayer.setOpinionModifier(
					OpinionModifierTrigger.NonAggressionPact, 0);
		}
		else {
			relationToPlayer.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact,
					OpinionModifierTrigger.NonAggressionPact.getMaxModifier());
		}
		if (!faction.isAlliedWithPlayer()) {
			relationToPlayer.setOpinionModifier(
					OpinionModifierTrigger.Alliance, 0);
		}
		else {
			relationToPlayer.setOpinionModifier(OpinionModifierTrigger.Alliance,
					OpinionModifierTrigger.Alliance.getMaxModifier());
		}

		// Restitution is offered, priced from the MiningViolation modifier, whenever that modifier
		// is negative, and withdrawn otherwise, whether or not the relation is hostile.
		final BigInteger restitutionDrams =
				getRestitutionDrams(relationToPlayer);
		if (restitutionDrams != null) {
			relationToPlayer.addPossibleTreaty(new PossibleTreaty(
					TreatyType.Restitution, restitutionDrams));
		}
		else {
			relationToPlayer.removePossibleTreaty(TreatyType.Restitution);
		}

	}

	/**
	 * Charges 20,000,000 drams per point of negative MiningViolation modifier, or returns null
	 * when the modifier is zero or positive. Example: -3 asks 60,000,000.
	 */
	public BigInteger getRestitutionDrams(FactionRelation relationToPlayer) {
		final int miningViolation =
				relationToPlayer
						.getOpinionModifier(OpinionModifierTrigger.MiningViolation);
		if (miningViolation < 0) {
			return BigInteger.valueOf(20000000l * -miningViolation);
		}
		return null;
	}

	/**
	 * Moves a value to a new key. When the old key is absent nothing happens and any value already
	 * under toKey is kept; the list, set and string variants below follow the same rule.
	 */
	protected void convertFactionAIInteger(int fromKey, int toKey) {
		Long oldStairSize = faction.removeAIIntegerValue(fromKey);
		if (oldStairSize != null) {
			faction.putAIIntegerValue(toKey, oldStairSize);
		}
	}

	/**
	 * Fleet-level version of the same move, used for fleets rather than the faction.
	 */
	protected void convertFleetAIInteger(Fleet fleet, int fromKey, int toKey) {
		Long oldStairSize = fleet.removeAIIntegerValue(fromKey);
		if (oldStairSize != null) {
			fleet.putAIIntegerValue(toKey, oldStairSize);
		}
	}

	protected void convertFactionAIDoubleList(int fromKey, int toKey) {
		List<Double> oldDoubleList = faction.removeAIDoubleList(fromKey);
		if (oldDoubleList != null) {
			faction.putAIDoubleList(toKey, oldDoubleList);
		}
	}

	protected void convertFactionAIStringSet(int fromKey, int toKey) {
		Set<String> oldDoubleList = faction.removeAIStringSet(fromKey);
		if (oldDoubleList != null) {
			faction.putAIStringSet(toKey, oldDoubleList);
		}
	}

	protected void convertFactionAIString(int fromKey, int toKey) {
		String oldStringValue = faction.removeAIStringValue(fromKey);
		if (oldStringValue != null) {
			faction.putAIStringValue(toKey, oldStringValue);
		}
	}

	protected void convertFleetAIString(Fleet fleet, int fromKey, int toKey) {
		String oldStringValue = fleet.removeAIStringValue(fromKey);
		if (oldStringValue != null) {
			fleet.putAIStringValue(toKey, oldStringValue);
		}
	}

	protected abstract long getAssaultTickDurationMillans();

	/**
	 * Friends share a non-null alliance, so factions without an alliance are never friends.
	 */
	protected boolean isFriend(Faction otherFaction) {
		final Alliance alliance = faction.getAlliance();
		if (alliance != null && alliance == otherFaction.getAlliance()) {
			return true;
		}
		return false;
	}

	/**
	 * A rival is a major-group faction this faction is hostile towards; hostility coming only from
	 * the other side does not count.
	 */
	protected boolean isRival(Faction otherFaction) {
		if (otherFaction.getGroup().isMajorFaction()
				&& faction.isHostileTowards(otherFaction)) {
			return true;
		}
		return false;
	}

	/**
	 * The faction counts as dead once it has no fleets, regardless of the systems it holds.
	 */
	@Override
	public boolean isFactionDead() {
		return !faction.hasFleets();
	}

	/**
	 * No fleet counts as sovereign unless a subclass overrides this.
	 */
	@Override
	public boolean isSovereign(Fleet fleet) {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction.getName() + "]";
	}

	/**
	 * Only a fall in opinion while not yet hostile can start a war. The chance is (-60 -
	 * newOpinion) * 5 percent, so opinions of -60 or above never trigger, -65 gives 25, and -80 or
	 * below always passes the roll. An Armistice treaty created less than 0x800000000 millans ago
	 * still blocks the declaration.
	 */
	protected void updatePlayerOpinion(final FactionRelation relationToPlayer,
			int oldOpinion, final int newOpinion) {
		if (oldOpinion > newOpinion && !relationToPlayer.isHostile()) {
			context.getTaskManager().execute(new Runnable() {

				@Override
				public void run() {
					final int warChance = (-60 - newOpinion) * 5;
					if (context.getRandomizer().nextInt(100) < warChance) {
						final Treaty activeTreaty =
								relationToPlayer
										.getActiveTreaty(TreatyType.Armistice);
						if (activeTreaty == null
								|| activeTreaty.getCreationTimeMillans() < context
										.getClock()
										.getTimeInMillans()
										- 0x800000000l) {
							declareWarOnPlayer();
						}
					}
				}

			});
		}
	}

	/**
	 * Considers an offer only when no armistice is already possible and a War treaty with the
	 * player is active. After more than 5 whole units of 0x100000000 millans of war, the offer
	 * comes at once if the allied threat is below the allied hostile threat. Otherwise it comes
	 * with chance min(warWeariness, duration) * 0.01, so weariness 30 and duration 8 give 0.08.
	 */
	protected void checkPlayerArmistice() {
		if (faction.isDestroyed()) {
			return;
		}

		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		final FactionRelation relationToPlayer =
				faction.getRelationTo(playerFaction);
		if (!relationToPlayer.isPossibleTreaty(TreatyType.Armistice)) {
			final Treaty activeWar =
					relationToPlayer.getActiveTreaty(TreatyType.War);
			if (activeWar != null) {
				final long warDurationYears =
						(context.getClock().getTimeInMillans() - activeWar
								.getCreationTimeMillans())
								/ 0x100000000l;
				if (warDurationYears > 5) {
					final double chance =
							Math.min(getWarWeariness(), warDurationYears) * 0.01;

					if (faction.getAlliedThreat()
							- faction.getAlliedHostileThreat() < 0
							|| context.getRandomizer().nextDouble() < chance) {
						relationToPlayer.addPossibleTreaty(new PossibleTreaty(
								TreatyType.Armistice));
						playerFaction.addMessage(new Message(context
								.getClock().getTimeInMillans(), faction,
								"Armistice offered", faction
										.getFullName(true)
										+ " "
										+ faction.getPresentTense()
										+ " offering an armistice.", true));
					}
				}
			}
		}
	}

	/**
	 * Has no effect if this faction is already hostile. A player target is marked as having seen
	 * this faction and is told directly. Any other target is only announced to the player, with
	 * the message's last flag false instead of true.
	 */
	protected void declareWar(Faction target) {
		if (!faction.isHostileTowards(target)) {
			if (target.isPlayerFaction()) {
				target.setSeen(faction, true);
				target.addMessage(new Message(context.getClock()
						.getTimeInMillans(), faction, "War declared", faction
						.getFullName(true)
						+ " "
						+ faction.getPresentPerfectTense()
						+ " declared war on you.", true));
				faction.setHostileTowards(target);
			}
			else {
				final Faction playerFaction =
						context.getFactionManager().getPlayerFaction();
				playerFaction.addMessage(new Message(context.getClock()
						.getTimeInMillans(), faction, "War with "
						+ target.getFullName(false), faction.getFullName(true)
						+ " "
						+ faction.getPresentPerfectTense()
						+ " declared war on "
						+ target.getFullName(false)
						+ "", false));
				faction.setHostileTowards(target);
			}
		}
	}

	protected void declareWarOnPlayer() {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		declareWar(playerFaction);
	}

	protected abstract void beginHostilities(Faction object);

	/**
	 * Purpose 8 fleets qualify only while idle: no staging jump (key 111), no assigned target (key
	 * 114) and no active AI. Purpose 10 fleets always qualify, so prepareAssault can pull
	 * interdiction fleets into assaults.
	 */
	protected boolean isAssaultCandidate(Fleet fleet) {
		final Long purposeLong = fleet.getAIIntegerValue(100);
		if (purposeLong != null) {
			switch (purposeLong.intValue()) {
			case 8:
				final String staging =
						fleet.getAIStringValue(111);
				final String target = fleet.getAIStringValue(114);
				if (staging == null && target == null
						&& fleet.getActiveAI() == null) {
					return true;
				}
				return false;

			case 10:
				return true;
			}
		}
		return false;
	}

	protected boolean isFleetPurpose(Fleet fleet, int purpose) {
		return isAIIntegerTagValue(fleet, 100, purpose);
	}

	/**
	 * Returns false when the key is absent; the stored long is compared after truncation to int.
	 */
	protected boolean isAIIntegerTagValue(Fleet fleet, int key, int value) {
		final Long tagValue = fleet.getAIIntegerValue(key);
		return tagValue != null && tagValue.intValue() == value;
	}

	/**
	 * Throws IllegalArgumentException when the running storyline is not a ClassicStoryline, and
	 * isNeutralZoneDissolved and getConflictStage throw it too.
	 */
	protected ClassicStoryline getClassicStoryline() {
		final Storyline storyline = context.getStoryline();
		if (storyline instanceof ClassicStoryline) {
			return (ClassicStoryline) storyline;
		}
		throw new IllegalArgumentException("Storyline is not classic");
	}

	protected boolean isNeutralZoneDissolved() {
		return getClassicStoryline().isNeutralZoneDissolved();
	}

	protected int getConflictStage() {
		return getClassicStoryline().getConflictStage();
	}

	/**
	 * Clearing MiningViolation makes getRestitutionDrams return null, so the next updateTreaties
	 * withdraws the Restitution offer.
	 */
	@Override
	public void acceptRestitution(Faction realFaction) {
		final FactionRelation relationToReal = faction.getRelationTo(realFaction);

		relationToReal.setOpinionModifier(OpinionModifierTrigger.MiningViolation, 0);
	}

	/**
	 * With no hostiles left at the destination, the fleet is redirected through resetAssault.
	 * Otherwise it gets an assault intercept AI unless it already runs one.
	 */
	protected void beginAssault(Fleet fleet, SolarModel destination) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!destination.hasHostileFleets(faction)) {
				resetAssault(fleet);
			}
			else if (fleet.getActiveAI() == null) {
				final DefaultAssaultInterceptAI ai =
						new DefaultAssaultInterceptAI(this, context, faction,
								fleet);
				fleet.setActiveAI(context.getAIManager().addAI(ai));
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Any fleet arrival or departure that leaves this faction with no fleets in the system
	 * detaches the listener from that system. A hostile arrival queues a defence check and then an
	 * offence check for the system.
	 */
	protected SolarModelListener getAISolarModelListener() {
		return new SolarModelAdapter() {

			@Override
			public void fleetRemoved(SolarModel solarModel, Fleet fleet) {
				if (solarModel.getFactionFleets(faction).size() == 0) {
					solarModel.removeSolarModelListener(this);
				}
			}

			@Override
			public void fleetAdded(final SolarModel solarModel, Fleet fleet) {
				if (solarModel.getFactionFleets(faction).size() == 0) {
					solarModel.removeSolarModelListener(this);
				}
				else if (faction.isHostileTowards(fleet.getFaction())) {
					context.getTaskManager().execute(new Runnable() {

						@Override
						public void run() {
							checkDefence(solarModel);
							checkOffence(solarModel);
						}

					});
				}
			}

			// Tracks a single watched system; an unwatch from a different system leaves the
			// current one in place.
			@Override
			public void watchStateChanged(SolarModel solarModel,
					boolean watched) {
				if (watched) {
					watchedSystem = solarModel;
				}
				else if (watchedSystem == solarModel) {
					watchedSystem = null;
				}
			}

		};
	}

	/**
	 * Threat is carried along but is not part of identity: equals compares the solar model
	 * instance, while hashCode and compareTo use its UID. A HashSet therefore keeps the first
	 * TargetSystem added for a system and ignores later ones with other threats.
	 */
	public static final class TargetSystem implements
			Comparable<TargetSystem> {

		private final SolarModel solarModel;
		private final double threat;

		public TargetSystem(SolarModel solarModel, double threat) {
			this.solarModel = solarModel;
			this.threat = threat;
		}

		public SolarModel getSolarModel() {
			return solarModel;
		}

		public double getThreat() {
			return threat;
		}

		@Override
		public int hashCode() {
			return solarModel.getUID().hashCode();
		}

		@Override
		public int compareTo(TargetSystem o) {
			return solarModel.getUID().compareTo(o.solarModel.getUID());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof TargetSystem) {
				final TargetSystem o = (TargetSystem) obj;
				return o.solarModel == solarModel;
			}
			return false;
		}

		@Override
		public String toString() {
			return solarModel.toString();
		}

	}

	/**
	 * Copies the three tiers into lists and shuffles each one, so target order within a tier is
	 * random on every tick.
	 */
	public static final class AssaultTargets {

		public final ArrayList<TargetSystem> primaryTargets;
		public final ArrayList<TargetSystem> secondaryTargets;
		public final ArrayList<TargetSystem> tertiaryTargets;

		public AssaultTargets(Set<TargetSystem> primaryTargets,
				Set<TargetSystem> secondaryTargets,
				Set<TargetSystem> tertiaryTargets) {
			super();
			this.primaryTargets = new ArrayList<TargetSystem>(primaryTargets);
			this.secondaryTargets =
					new ArrayList<TargetSystem>(secondaryTargets);
			this.tertiaryTargets = new ArrayList<TargetSystem>(tertiaryTargets);
			Collections.shuffle(this.primaryTargets);
			Collections.shuffle(this.secondaryTargets);
			Collections.shuffle(this.tertiaryTargets);
		}

		public int size() {
			return primaryTargets.size() + secondaryTargets.size()
					+ tertiaryTargets.size();
		}

	}

	/**
	 * Sums the threat of hostile fleets in the target, taking player fleets at face value and
	 * others at 1.25 times, and floors the result at their total volume / 100000. Example: a
	 * player fleet of threat 40 and volume 3,000,000 plus another of threat 20 and volume
	 * 1,000,000 give max(40 + 25, 40) = 65. A system without hostiles gives 0.
	 */
	protected double getDesiredThreat(SolarModel target) {
		double desiredThreat = 0;

		double systemVolume = 0;
		for (Fleet hostile : target.getHostileFleets(faction)) {
			if (hostile.getFaction().isPlayerFaction()) {
				desiredThreat += hostile.getThreat();
			}
			else {
				desiredThreat += hostile.getThreat() * 1.25;
			}
			systemVolume += hostile.getVolume();
		}

		return Math.max(desiredThreat, systemVolume / 100000f);
	}

	/**
	 * Under the lock, leaves a destroyed or non-jump-capable fleet alone. Otherwise the fleet
	 * takes the first move that applies, and every jump calls sacrificeForJump before
	 * militaryJump.
	 */
	@Override
	public void resetAssault(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			}

			// Resume an unfinished jump first
			final String targetUID = fleet.getAIStringValue(111);
			if (targetUID != null) {
				final SolarModel targetSystemModel =
						context.getGalacticModel().getSolarModelByUID(targetUID);
				// A stored target that no longer resolves, or one the fleet has already reached,
				// falls through to the next choice.
				if (targetSystemModel != null
						&& fleet.getSolarModel() != targetSystemModel) {
					fleet.sacrificeForJump();
					militaryJump(fleet, targetSystemModel);
					return;
				}
			}

			// Otherwise attack a random adjacent hostile system
			final List<SolarModel> adjacentSystems =
					new ArrayList<SolarModel>(fleet.getSolarModel()
							.getAIAdjacentModels());
			Collections.shuffle(adjacentSystems);
			// The shuffle makes a fleet bordering several hostile systems pick among them at
			// random. The chosen UID is stored in key 111 before the jump, so a later reset
			// resumes it.
			for (SolarModel adjacentSystem : adjacentSystems) {
				final Faction sovereign = adjacentSystem.getPrimarySovereign();
				if (sovereign != null && sovereign.isHostileTowards(faction)) {
					fleet.putAIStringValue(111, adjacentSystem.getUID());
					fleet.sacrificeForJump();
					militaryJump(fleet, adjacentSystem);
					return;
				}
			}

			// Otherwise return home
			final String homeUID = fleet.getAIStringValue(109);
			// With no home recorded, or a home that no longer resolves, the fleet stays where it
			// is.
			if (homeUID != null) {
				final SolarModel homeSystemModel =
						context.getGalacticModel().getSolarModelByUID(homeUID);
				if (homeSystemModel != null) {
					if (fleet.getSolarModel() == homeSystemModel) {
						orbitPrimary(fleet);
						return;
					}
					fleet.putAIStringValue(111, homeSystemModel.getUID());
					fleet.sacrificeForJump();
					militaryJump(fleet, homeSystemModel);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Primary targets are this faction's occupied systems and their neighbours with any desired
	 * threat. When hostile to the player, discovered player systems holding player fleets become
	 * secondary, and their neighbours become tertiary unless already primary or secondary, or held
	 * by another non-player faction. Systems held by hostile non-player factions are then added as
	 * secondary when not primary.
	 */
	protected AssaultTargets getAssaultTargets() {
		final Set<TargetSystem> primaryTargets = new HashSet<TargetSystem>();
		final Set<TargetSystem> secondaryTargets =
				new HashSet<TargetSystem>();
		final Set<TargetSystem> tertiaryTargets =
				new HashSet<TargetSystem>();
		for (SolarModel occupiedSystem : getOccupiedSystems()) {
			final TargetSystem targetSystem =
					new TargetSystem(occupiedSystem,
							getDesiredThreat(occupiedSystem));
			if (targetSystem.getThreat() > 0) {
				primaryTargets.add(targetSystem);
			}

			for (SolarModel neighbouringSystem : occupiedSystem
					.getAIAdjacentModels()) {
				final TargetSystem neighbouringTargetSystem =
						new TargetSystem(neighbouringSystem,
								getDesiredThreat(neighbouringSystem));
				if (neighbouringTargetSystem.getThreat() > 0) {
					primaryTargets.add(neighbouringTargetSystem);
				}
			}
		}

		if (faction.isHostileTowardsPlayer()) {
			for (SolarModel occupiedSystem : getDiscoveredPlayerSystems()) {
				final TargetSystem targetSystem =
						new TargetSystem(occupiedSystem,
								getDesiredThreat(occupiedSystem));
				if (!primaryTargets.contains(targetSystem)) {
					if (occupiedSystem.hasPlayerFleets()) {
						secondaryTargets.add(targetSystem);
					}
				}

				for (SolarModel neighbouringSystem : occupiedSystem
						.getAIAdjacentModels()) {
					final TargetSystem neighbouringTargetSystem =
							new TargetSystem(neighbouringSystem,
									getDesiredThreat(neighbouringSystem));

					// Only the secondary targets found so far are checked here; systems of hostile
					// non-player factions are added after this loop.
					if (!primaryTargets.contains(neighbouringTargetSystem)
							&& !secondaryTargets
									.contains(neighbouringTargetSystem)) {
						if (!isNonPlayerOccupied(neighbouringSystem)) {
							tertiaryTargets.add(neighbouringTargetSystem);
						}
					}
				}
			}
		}

		for (Faction hostileFaction : faction.getHostileFactions()) {
			if (hostileFaction.isPlayerFaction()) {
				continue;
			}
			for (SolarModel occupiedSystem : hostileFaction
					.getOccupiedSystemsSet()) {
				final TargetSystem targetSystem =
						new TargetSystem(occupiedSystem,
								getDesiredThreat(occupiedSystem));
				// These are added whatever their desired threat, unlike primary targets, so a
				// hostile system without fleets can still be a secondary target with threat 0.
				if (!primaryTargets.contains(targetSystem)) {
					secondaryTargets.add(targetSystem);
				}
			}
		}

		return new AssaultTargets(primaryTargets, secondaryTargets,
				tertiaryTargets);
	}

	/**
	 * The finally block reschedules even when dispatchAssault throws, and it stores the next time
	 * under key 110 so init can resume the chain. The duration is read again on each run.
	 */
	protected final class FactionAssaultTick implements Runnable {

		public FactionAssaultTick() {
		}

		@Override
		public void run() {
			try {
				dispatchAssault();
			} finally {
				final long nextTickTime =
						context.getClock().getTimeInMillans()
								+ getAssaultTickDurationMillans();
				faction.putAIIntegerValue(110,
						nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
		}

	}

	/**
	 * Under the lock, runs the preDefence hook. If any faction is hostile, it then organises guard
	 * (purpose 3) and defence (purpose 34) fleets, each sorted strongest first; with no hostile
	 * faction at all, it disbands defence fleets into hubs.
	 */
	protected void prepareDefence() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			preDefence();

			if (faction.getHostileFactions().size() > 0) {
				final long timeInMillans =
						context.getClock().getTimeInMillans();
				final LinkedList<Fleet> defenceFleets = new LinkedList<Fleet>();
				final LinkedList<Fleet> guardFleets = new LinkedList<Fleet>();

				for (Fleet fleet : faction.getFleets()) {
					final long purpose =
							fleet.getAIIntegerValue(100, 0);
					switch ((int) purpose) {
					case 3:
						guardFleets.add(fleet);
						break;

					case 34:
						defenceFleets.add(fleet);
						break;
					}
				}

				Collections.sort(defenceFleets, new Comparator<Fleet>() {

					@Override
					public int compare(Fleet o1, Fleet o2) {
						return Double.compare(o2.getThreat(), o1.getThreat());
					}

				});
				Collections.sort(guardFleets, new Comparator<Fleet>() {

					@Override
					public int compare(Fleet o1, Fleet o2) {
						return Double.compare(o2.getThreat(), o1.getThreat());
					}

				});

				prepareDefence(defenceFleets, guardFleets);
			}
			else {
				disbandDefence();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Follows the same rescheduling pattern as the assault tick, saving the next time under key
	 * 137.
	 */
	protected final class FactionDefenceTick implements Runnable {

		public FactionDefenceTick() {
		}

		@Override
		public void run() {
			try {
				prepareDefence();
			} finally {
				final long nextTickTime =
						context.getClock().getTimeInMillans()
								+ getDefenceTickDurationMillans();
				faction.putAIIntegerValue(137,
						nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
		}

	}

	/**
	 * Does nothing for a destroyed faction. After preAssault, it queues first the sending of
	 * fleets that already hold targets and then the assignment of new ones. With no target in any
	 * tier, assault fleets are disbanded into hubs instead.
	 */
	protected void dispatchAssault() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction.isDestroyed()) {
				return;
			}

			preAssault();

			final AssaultTargets assaultTargets = getAssaultTargets();
			if (assaultTargets.size() > 0) {
				context.getTaskManager().execute(new Runnable() {

					@Override
					public void run() {
						dispatchPendingAssault(assaultTargets);
					}

				});
				context.getTaskManager().execute(new Runnable() {

					@Override
					public void run() {
						prepareAssault(assaultTargets);
					}

				});
			}
			else {
				disbandAssault();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sends every purpose 34 fleet to join a hub, pairing the strongest defence fleets with the
	 * weakest hubs and wrapping round when hubs run out. Example: hubs A (10) and B (50) with
	 * defence fleets X (90), Y (60) and Z (30) send X to A, Y to B and Z to A. Without hubs
	 * nothing happens.
	 */
	protected void disbandDefence() {
		if (hubFleets.size() == 0) {
			return;
		}

		final List<Fleet> arrivalFleets = new ArrayList<Fleet>(hubFleets);
		Collections.sort(arrivalFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o1.getThreat(), o2.getThreat());
			}

		});

		final List<Fleet> defenceFleets = new ArrayList<Fleet>();
		for (Fleet fleet : faction.getFleets()) {
			final Long purposeLong = fleet.getAIIntegerValue(100);
			if (purposeLong != null) {
				switch (purposeLong.intValue()) {
				case 34:
					defenceFleets.add(fleet);
					break;
				}
			}
		}

		Collections.sort(defenceFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o2.getThreat(), o1.getThreat());
			}

		});

		Iterator<Fleet> arrivalFleetsIterator =
				arrivalFleets.iterator();

		for (final Fleet defenceFleet : defenceFleets) {
			final Fleet arrivalFleet;
			if (arrivalFleetsIterator.hasNext()) {
				arrivalFleet = arrivalFleetsIterator.next();
			}
			else {
				// Restarting the iterator wraps the pairing; hubFleets is non-empty here, so
				// next() has an element.
				arrivalFleetsIterator = arrivalFleets.iterator();
				arrivalFleet = arrivalFleetsIterator.next();
			}

			context.getTaskManager().execute(new Runnable() {

				@Override
				public void run() {
					defenceFleet.sacrificeForJump();
					defenceFleet.rendezvous(arrivalFleet, new JoinRendezvousAction(),
							DEFAULT_TASK_CALLBACK);
				}

				@Override
				public String toString() {
					return defenceFleet.getName()
							+ " decommission jump";
				}

			});
		}
	}

	/**
	 * Uses the same pairing for purpose 8 fleets. Clearing key 114 first stops
	 * dispatchPendingAssault from sending them at a target afterwards.
	 */
	protected void disbandAssault() {
		if (hubFleets.size() == 0) {
			return;
		}

		final List<Fleet> arrivalFleets = new ArrayList<Fleet>(hubFleets);
		Collections.sort(arrivalFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o1.getThreat(), o2.getThreat());
			}

		});

		final List<Fleet> assaultFleets = new ArrayList<Fleet>();
		for (Fleet fleet : faction.getFleets()) {
			final Long purposeLong = fleet.getAIIntegerValue(100);
			if (purposeLong != null) {
				switch (purposeLong.intValue()) {
				case 8:
					fleet.removeAIStringValue(114);
					assaultFleets.add(fleet);
					break;
				}
			}
		}

		Collections.sort(assaultFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o2.getThreat(), o1.getThreat());
			}

		});

		Iterator<Fleet> arrivalFleetsIterator =
				arrivalFleets.iterator();

		for (final Fleet assaultFleet : assaultFleets) {
			final Fleet arrivalFleet;
			if (arrivalFleetsIterator.hasNext()) {
				arrivalFleet = arrivalFleetsIterator.next();
			}
			else {
				arrivalFleetsIterator = arrivalFleets.iterator();
				arrivalFleet = arrivalFleetsIterator.next();
			}

			context.getTaskManager().execute(new Runnable() {

				@Override
				public void run() {
					assaultFleet.sacrificeForJump();
					assaultFleet.rendezvous(arrivalFleet, new JoinRendezvousAction(),
							DEFAULT_TASK_CALLBACK);
				}

				@Override
				public String toString() {
					return faction.getName() + "/" + assaultFleet.getName()
							+ " decommission jump";
				}

			});
		}
	}

	/**
	 * Hook run under the lock before each defence pass; it is empty here.
	 */
	protected void preDefence() {
	}

	/**
	 * Purpose 8 fleets holding a target in key 114 are sent there, and the key is removed so each
	 * assignment is sent once; a target UID that no longer resolves is dropped. Jump-capable
	 * purpose 7 fleets with any threat are then sent one per tertiary target, strongest first.
	 * Targets beyond the number of such fleets get none.
	 */
	protected void dispatchPendingAssault(AssaultTargets assaultTargets) {
		final LinkedList<Fleet> scoutFleets = new LinkedList<Fleet>();

		for (Fleet fleet : faction.getFleets()) {
			final Long purposeLong = fleet.getAIIntegerValue(100);
			if (purposeLong != null) {
				switch (purposeLong.intValue()) {
				case 7:
					if (fleet.getThreat() > 0 && fleet.isJumpCapable()) {
						scoutFleets.add(fleet);
					}
					break;

				case 8:
					final String target =
							fleet.removeAIStringValue(114);
					if (target != null) {
						final SolarModel targetSystemModel =
								context.getGalacticModel()
										.getSolarModelByUID(target);
						if (targetSystemModel != null) {
							sendAssault(
									fleet,
									targetSystemModel);
						}
					}
					break;
				}
			}
		}

		// Sorting strongest first makes removeFirst below hand out the strongest scouts to the
		// earliest tertiary targets.
		Collections.sort(scoutFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o2.getThreat(), o1.getThreat());
			}

		});

		for (TargetSystem scoutTarget : assaultTargets.tertiaryTargets) {
			if (scoutFleets.size() > 0) {
				final Fleet fleet = scoutFleets.removeFirst();
				final SolarModel target = scoutTarget
						.getSolarModel();

				context.getTaskManager().execute(new Runnable() {

					@Override
					public void run() {
						fleet.putAIStringValue(111,
								target.getUID());
						militaryJump(fleet, target);
					}

					@Override
					public String toString() {
						return fleet.getName() + " scout jump";
					}

				});
			}
		}
	}

	/**
	 * Queued on the task manager; a fleet destroyed before the task runs is skipped. Home key 109
	 * is filled only if empty, so the fleet keeps the system it first set out from. The target
	 * goes in key 111 so resetAssault can resume the jump.
	 */
	protected void sendAssault(final Fleet fleet, final SolarModel target) {
		context.getTaskManager().execute(new Runnable() {

			@Override
			public void run() {
				if (fleet.isDestroyed()) {
					return;
				}

				if (fleet.getAIStringValue(109) == null) {
					final String sourceSystemUID =
							fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109,
							sourceSystemUID);
				}

				fleet.putAIStringValue(111,
						target.getUID());
				fleet.sacrificeForJump();
				militaryJump(fleet, target);
			}

			@Override
			public String toString() {
				return fleet.getName() + " assault jump";
			}

		});
	}

	/**
	 * Candidates are taken strongest first and shared between primary and then secondary targets,
	 * so primary targets get fleets first. Tertiary targets are left to the scouts in
	 * dispatchPendingAssault.
	 */
	protected void prepareAssault(AssaultTargets assaultTargets) {
		final LinkedList<Fleet> assaultFleets = new LinkedList<Fleet>();
		for (Fleet fleet : faction.getFleets()) {
			if (isAssaultCandidate(fleet)) {
				assaultFleets.add(fleet);
			}
		}

		Collections.sort(assaultFleets, new Comparator<Fleet>() {

			@Override
			public int compare(Fleet o1, Fleet o2) {
				return Double.compare(o2.getThreat(), o1.getThreat());
			}

		});

		prepareAssault(assaultFleets, assaultTargets.primaryTargets);
		prepareAssault(assaultFleets, assaultTargets.secondaryTargets);
	}

	/**
	 * Builds up to getDesiredNumberDefenceFleets aggregates. Each starts from the strongest
	 * remaining defence fleet, or else from the first guard fleet taken, then pulls guard fleets
	 * until its threat reaches the desired defence threat or its member count reaches
	 * getAssaultFleetMaxSize. Example: desired 100 with guards of 60, 30 and 20: 60 becomes the
	 * aggregate, 30 joins (90) and 20 joins (110).
	 */
	protected void prepareDefence(
			LinkedList<Fleet> defenceFleets, LinkedList<Fleet> guardFleets) {
		final int maxFleetMembers = getAssaultFleetMaxSize();
		final double desiredDefenceFleetThreat =
				getDesiredDefenceFleetThreat();
		final int desiredNumberDefenceFleets =
				getDesiredNumberDefenceFleets();

		// A zero desired threat, as when no hostile major faction has a recorded peak, or a zero
		// count means no defence, so existing defence fleets are disbanded into hubs.
		if (desiredDefenceFleetThreat == 0 || desiredNumberDefenceFleets == 0) {
			disbandDefence();
			return;
		}

		// Without guard fleets to draw on, existing defence fleets are left as they are.
		if (guardFleets.size() == 0) {
			return;
		}

		for (int i = 0; i < desiredNumberDefenceFleets; i++) {
			double aggregateThreat = 0d;
			Fleet aggregate = null;
			int constituentCount = 0;
			SolarModel destination = null;

			if (defenceFleets.size() > 0) {
				aggregate = defenceFleets.removeFirst();
				aggregateThreat = aggregate.getThreat();
				constituentCount = aggregate.getNumberOfMembers();
				destination = aggregate.getSolarModel();
			}
			while (guardFleets.size() > 0
					&& aggregateThreat < desiredDefenceFleetThreat
					&& constituentCount < maxFleetMembers) {
				final Fleet guardFleet = guardFleets.removeFirst();
				aggregateThreat += guardFleet.getThreat();

				String systemUID =
						guardFleet
								.getAIStringValue(109);
				if (systemUID == null) {
					systemUID = guardFleet.getSolarModel().getUID();
					guardFleet.putAIStringValue(109,
							systemUID);
				}
				// Each pulled guard leaves the guard map, only if still mapped to it, and is
				// retagged purpose 34 and renamed. The first one becomes the aggregate and is
				// registered as a defence fleet.
				guardFleetsBySolarModelUID.remove(systemUID, guardFleet);

				guardFleet.putAIIntegerValue(100,
						34l);
				guardFleet.setName(getDefenceFleetName(guardFleet,
						guardFleet.getSolarModel()));

				if (aggregate == null) {
					aggregate = guardFleet;
					constituentCount = aggregate.getNumberOfMembers();
					destination = guardFleet.getSolarModel();
					registerFactionDefenceFleet(aggregate);
				}
				else {
					constituentCount += guardFleet.getNumberOfMembers();

					final Fleet finalAggregate = aggregate;
					// Joining is queued: the guard jumps to the aggregate and merges with it
					// through JoinRendezvousAction.
					context.getTaskManager().execute(new Runnable() {

						@Override
						public void run() {
							guardFleet.sacrificeForJump();
							guardFleet.rendezvous(finalAggregate, new JoinRendezvousAction(),
									DEFAULT_TASK_CALLBACK);
						}

						@Override
						public String toString() {
							return guardFleet.getName() + " rendezvous jump";
						}

					});
				}
			}
		}
	}

	/**
	 * For each target, pulls fleets until their combined threat reaches the target's desired
	 * threat. That threat is raised to three quarters of the player's peak threat when hostile to
	 * the player, so a peak of 200 gives at least 150. Each pulled fleet gets a home (key 109) and
	 * the target (key 114), becomes purpose 8 and is renamed. dispatchPendingAssault later sends
	 * those holding key 114.
	 */
	protected void prepareAssault(
			LinkedList<Fleet> assaultFleets, List<TargetSystem> targetSystems) {
		final int maxFleetMembers = getAssaultFleetMaxSize();

		for (TargetSystem targetSystem : targetSystems) {
			// Once candidates run out, the remaining targets are skipped.
			if (assaultFleets.size() == 0) {
				return;
			}

			double desiredThreat = targetSystem.getThreat();
			if (faction.isHostileTowardsPlayer()) {
				final Long peakPlayerThreat =
						context.getFactionManager()
								.getPlayerFaction()
								.getAIIntegerValue(50);
				if (peakPlayerThreat != null) {
					desiredThreat =
							Math.max(desiredThreat,
									+(peakPlayerThreat * 3d / 4));
				}
			}
			final SolarModel targetSystemModel = targetSystem.getSolarModel();

			double aggregateThreat = 0d;

			Fleet aggregate = null;
			int constituentCount = 0;
			SolarModel destination = null;
			while (assaultFleets.size() > 0
					&& aggregateThreat < desiredThreat) {
				final Fleet assaultFleet = assaultFleets.removeFirst();
				aggregateThreat += assaultFleet.getThreat();

				String systemUID =
						assaultFleet
								.getAIStringValue(109);
				if (systemUID == null) {
					systemUID = assaultFleet.getSolarModel().getUID();
					assaultFleet.putAIStringValue(
							109,
							systemUID);
				}

				assaultFleet.putAIStringValue(114,
						targetSystemModel.getUID());

				// Fleets pulled from guard or interdiction duty leave those maps, keyed by the
				// home UID ensured just above.
				final Long purposeLong =
						assaultFleet.getAIIntegerValue(100);
				if (purposeLong != null) {
					switch (purposeLong.intValue()) {
					case 10:
						interdictionFleetsBySolarModelUID.remove(systemUID);
						break;

					case 3:
						guardFleetsBySolarModelUID.remove(systemUID);
						break;
					}
				}

				assaultFleet.putAIIntegerValue(100,
						8l);
				assaultFleet.setName(getAssaultFleetName(assaultFleet,
						assaultFleet.getSolarModel()));

				// The first fleet anchors the group where it stands, and later fleets join it by
				// rendezvous until its member count reaches getAssaultFleetMaxSize. The next fleet
				// then starts a new group that jumps to the first group's system and takes it as
				// home. Example with a maximum of 10: A (6 members) anchors, B (5) joins for 11, C
				// starts a new group staging at A's system, and D joins C.
				if (aggregate == null) {
					aggregate = assaultFleet;
					constituentCount = aggregate.getNumberOfMembers();
					destination = assaultFleet.getSolarModel();
				}
				else {
					if (constituentCount >= maxFleetMembers) {
						// Aggregate is full: start a new one and send it to the staging system
						aggregate = assaultFleet;
						constituentCount = aggregate.getNumberOfMembers();
						final SolarModel finalDestination = destination;

						context.getTaskManager().execute(new Runnable() {

							@Override
							public void run() {
								assaultFleet.sacrificeForJump();

								assaultFleet
										.putAIStringValue(
												111,
												finalDestination.getUID());
								assaultFleet
										.putAIStringValue(
												109,
												finalDestination.getUID());
								militaryJump(assaultFleet, finalDestination);
							}

							@Override
							public String toString() {
								return assaultFleet.getName() + " staging jump";
							}

						});
						// Skips the rendezvous below, which would otherwise send the new aggregate
						// to join itself.
						continue;
					}
					else {
						constituentCount += assaultFleet.getNumberOfMembers();
					}

					final Fleet finalAggregate = aggregate;
					context.getTaskManager().execute(new Runnable() {

						@Override
						public void run() {
							assaultFleet.sacrificeForJump();
							assaultFleet.rendezvous(finalAggregate, new JoinRendezvousAction(),
									DEFAULT_TASK_CALLBACK);
						}

						@Override
						public String toString() {
							return assaultFleet.getName() + " rendezvous jump";
						}

					});
				}
			}
		}
	}

	protected void registerSeedFleet(Fleet fleet) {
		seedFleets.add(fleet);
	}

	protected void registerHubFleet(Fleet fleet) {
		hubFleets.add(fleet);
	}

	protected void registerFactionDefenceFleet(Fleet fleet) {
		factionDefenceFleets.add(fleet);
	}

	/**
	 * Overwrites any fleet already registered for the system.
	 */
	protected void registerTackleFleet(String systemUID, Fleet fleet) {
		tackleFleetsBySolarModelUID.put(systemUID, fleet);
	}

	/**
	 * Drops and hides a destroyed fleet; unlike the guard and interdiction lookups, it does not
	 * check the purpose.
	 */
	protected final Fleet getTackleFleet(SolarModel solarModel) {
		final Fleet fleet =
				tackleFleetsBySolarModelUID.get(solarModel.getUID());

		if (fleet == null) {
			return null;
		}
		if (fleet.isDestroyed()) {
			tackleFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}
		else {
			return fleet;
		}
	}

	protected void registerInterdictionFleet(String systemUID, Fleet fleet) {
		interdictionFleetsBySolarModelUID.put(systemUID, fleet);
	}

	/**
	 * Returns the registered fleet only while it is alive and still purpose 10, removing the entry
	 * otherwise. A fleet retagged by prepareAssault therefore disappears here.
	 */
	protected Fleet getInterdictionFleet(SolarModel solarModel) {
		final Fleet fleet =
				interdictionFleetsBySolarModelUID.get(solarModel.getUID());
		if (fleet == null) {
			return null;
		}

		final Long purpose =
				fleet.getAIIntegerValue(100);
		if (fleet.isDestroyed()
				|| purpose == null
				|| purpose.intValue() != 10) {

			interdictionFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}
		else {
			return fleet;
		}
	}

	protected void registerGuardFleet(String systemUID, Fleet fleet) {
		guardFleetsBySolarModelUID.put(systemUID, fleet);
	}

	/**
	 * Applies the same pruning with purpose 3. prepareDefence and prepareAssault also remove
	 * guards directly when they retag them.
	 */
	@Override
	public Fleet getGuardFleet(SolarModel solarModel) {
		final Fleet fleet =
				guardFleetsBySolarModelUID.get(solarModel.getUID());
		if (fleet == null) {
			return null;
		}

		final Long purpose =
				fleet.getAIIntegerValue(100);
		if (fleet.isDestroyed()
				|| purpose == null
				|| purpose.intValue() != 3) {

			guardFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}
		else {
			return fleet;
		}
	}

	/**
	 * Purposes 4, 6 and 11 join the current system's guard, tackle or interdiction fleet by
	 * rendezvous. If there is none, the fleet takes that role itself (purpose 3, 5 or 10),
	 * registers for the system and orbits the primary. Other purposes just orbit the primary, and
	 * destroyed or untagged fleets are left alone.
	 */
	protected void resetFleet(Fleet fleet) {
		if (fleet.isDestroyed()) {
			return;
		}

		final Long purpose = fleet.getAIIntegerValue(100);
		if (purpose == null) {
			return;
		}

		switch (purpose.intValue()) {
		case 4:
			final Fleet existingGuard =
					getGuardFleet(fleet.getSolarModel());
			if (existingGuard != null) {
				fleet.setTask(new RendezvousTask(fleet, context,
						DEFAULT_TASK_CALLBACK, existingGuard, Fleet.RANGE,
						new JoinRendezvousAction()));
			}
			else {
				fleet.putAIIntegerValue(100,
						3l);
				guardFleetsBySolarModelUID.put(fleet.getSolarModel()
						.getUID(), fleet);
				orbitPrimary(fleet);
			}
			break;

		case 6:
			final Fleet existingTackle =
					getTackleFleet(fleet.getSolarModel());
			if (existingTackle != null) {
				fleet.setTask(new RendezvousTask(fleet, context,
						DEFAULT_TASK_CALLBACK, existingTackle, Fleet.RANGE,
						new JoinRendezvousAction()));
			}
			else {
				fleet.putAIIntegerValue(100,
						5l);
				tackleFleetsBySolarModelUID.put(fleet.getSolarModel()
						.getUID(), fleet);
				orbitPrimary(fleet);
			}
			break;

		case 11:
			final Fleet existingInterdiction =
					getInterdictionFleet(fleet.getSolarModel());
			if (existingInterdiction != null) {
				fleet.setTask(new RendezvousTask(fleet, context,
						DEFAULT_TASK_CALLBACK, existingInterdiction,
						Fleet.RANGE, new JoinRendezvousAction()));
			}
			else {
				fleet.putAIIntegerValue(100,
						10l);
				interdictionFleetsBySolarModelUID.put(fleet.getSolarModel()
						.getUID(), fleet);
				orbitPrimary(fleet);
			}
			break;

		default:
			orbitPrimary(fleet);
			break;
		}
	}

	/**
	 * For a positive population loss, adds to the system hub's key 130 counter delta / 20 plus a
	 * random share of up to delta / 5. Each adjacent system's hub gets delta / 40 plus its own
	 * random share. Example: delta 1000 gives the hub 50 to under 250 and each neighbour 25 to
	 * under 225. Systems without a hub of this faction get nothing.
	 */
	protected void createRefugees(SolarModel solarModel, long deltaPopulation) {
		if (deltaPopulation > 0) {
			final long hubRefugees =
					(deltaPopulation / 20)
							+ (long) (context.getRandomizer().nextDouble() * (deltaPopulation / 5));
			final Fleet systemHub = getHub(solarModel);
			if (hubRefugees > 0 && systemHub != null) {
				systemHub.putAIIntegerValue(
						130,
						systemHub.getAIIntegerValue(130, 0)
								+ hubRefugees);
			}
			for (SolarModel adjacentSystem : solarModel
					.getAIAdjacentModels()) {
				final long adjacentRefugees =
						(deltaPopulation / 40)
								+ (long) (context.getRandomizer().nextDouble() * (deltaPopulation / 5));
				final Fleet adjacentSystemHub = getHub(adjacentSystem);
				if (adjacentRefugees > 0 && adjacentSystemHub != null) {
					adjacentSystemHub.putAIIntegerValue(
							130,
							adjacentSystemHub.getAIIntegerValue(
									130, 0)
									+ adjacentRefugees);
				}
			}
		}
	}

	/**
	 * Returns the first purpose 16 fleet of this faction in the system, in the order the system
	 * gives them, or null if none.
	 */
	protected Fleet getHub(SolarModel solarModel) {
		final Collection<Fleet> factionFleets =
				solarModel.getFactionFleets(faction);

		for (Fleet fleet : factionFleets) {
			final Long purposeLong = fleet.getAIIntegerValue(100);
			if (purposeLong != null) {
				switch (purposeLong.intValue()) {
				case 16:
					return fleet;
				}
			}
		}
		return null;
	}

	/**
	 * UIDs that no longer resolve are skipped. The result is a new TreeSet, separate from the
	 * storyline's set.
	 */
	protected Set<SolarModel> getDiscoveredPlayerSystems() {
		// Storyline AI string set 3 holds the discovered player system UIDs
		final Set<String> systemUIDs =
				context.getStoryline().getAIStringSetValues(3);
		final Set<SolarModel> systemModels = new TreeSet<SolarModel>();
		for (String systemUID : systemUIDs) {
			final SolarModel solarModel =
					context.getGalacticModel()
							.getSolarModelByUID(systemUID);
			if (solarModel != null) {
				systemModels.add(solarModel);
			}
		}
		return systemModels;
	}

	/**
	 * True when any seed fleet's jump target (key 111) is the given system UID.
	 */
	protected boolean isSeedTarget(String systemUID) {
		for (Fleet fleet : seedFleets) {
			final String target = fleet.getAIStringValue(111);
			if (target != null && target.equals(systemUID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each interval is its base plus a random amount below a quarter of it, so transport ticks
	 * fall in [536,870,912, 671,088,640) millans.
	 */
	protected long getTransportTickDurationMillans() {
		return (long) (BASE_TRANSPORT_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble()
				* (BASE_TRANSPORT_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Ranges from 8,388,608 millans to just under 10,485,760 millans.
	 */
	protected long getInterdictionTickDurationMillans() {
		return (long) (BASE_INTERDICTION_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble()
				* (BASE_INTERDICTION_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Ranges from 134,217,728 millans to just under 167,772,160 millans.
	 */
	protected long getMobileGuardTransferTickDurationMillans() {
		return (long) (BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble()
				* (BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Same range as the guard transfer interval, 134,217,728 to just under 167,772,160 millans.
	 */
	protected long getMobileGuardTickDurationMillans() {
		return (long) (BASE_MOBILE_GUARD_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble()
				* (BASE_MOBILE_GUARD_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Ranges from 8,388,608 millans to just under 10,485,760 millans.
	 */
	protected long getSystemThreatTickDurationMillans() {
		return (long) (BASE_SYSTEM_THREAT_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble()
				* (BASE_SYSTEM_THREAT_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Reuses a time already saved under key 136 so a restored fleet keeps its schedule. Each call
	 * schedules a new SystemThreatTick, so calling it twice for one fleet starts two chains.
	 */
	protected void scheduleSystemThreatCheck(Fleet fleet) {
		// Fleet AI integer 136 holds the next system threat tick time
		Long tickTimeMillans = fleet.getAIIntegerValue(136);
		if (tickTimeMillans == null) {
			tickTimeMillans =
					context.getClock().getTimeInMillans()
							+ getSystemThreatTickDurationMillans();
			fleet.putAIIntegerValue(136, tickTimeMillans);
		}
		context.getTaskManager().scheduleAbsolute(new SystemThreatTick(fleet),
				tickTimeMillans);
	}

	/**
	 * Only the role sets are cleaned here, chosen by the fleet's purpose. Guard, tackle and
	 * interdiction maps are pruned by their getters.
	 */
	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet,
			SolarModel solarModel) {
		final Long purposeLong = fleet.getAIIntegerValue(100);
		switch (purposeLong == null ? 0 : purposeLong.intValue()) {
		case 15:
		case 20:
			seedFleets.remove(fleet);
			break;

		case 16:
			hubFleets.remove(fleet);
			break;

		case 34:
			factionDefenceFleets.remove(fleet);
			break;
		}
	}

	/**
	 * Any player fleet marks this faction's relation to the player as seen and records the system
	 * in storyline string set 3, unless it is deep space. A system without player fleets is
	 * removed from the set, so it follows where player fleets were last found.
	 */
	protected void checkForPlayer(SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (solarModel.hasPlayerFleets()) {
				faction.getRelationTo(
						context.getFactionManager().getPlayerFaction())
						.setSeen(true);
				if (!(solarModel.getVolume() instanceof DeepSpace)) {
					context.getStoryline().addAIStringSetValue(3,
							solarModel.getUID());
				}
			}
			else {
				context.getStoryline().removeAIStringSetValue(3,
						solarModel.getUID());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * While hostiles share the system, scouts (purpose 7) and assault fleets (purpose 8) without
	 * an active AI get an intercept AI of their kind. Fleets already running an AI keep it.
	 */
	protected void checkOffence(SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			checkForPlayer(solarModel);
			if (solarModel.hasHostileFleets(faction)) {
				for (Fleet fleet : solarModel.getFactionFleets(faction)) {
					final Long purposeLong = fleet.getAIIntegerValue(100);
					if (purposeLong != null) {
						switch (purposeLong.intValue()) {
						case 7:
							if (fleet.getActiveAI() == null) {
								final DefaultScoutInterceptAI ai =
										new DefaultScoutInterceptAI(this,
												context, faction, fleet);
								fleet.setActiveAI(context.getAIManager()
										.addAI(ai));
							}
							break;

						case 8:
							if (fleet.getActiveAI() == null) {
								final DefaultAssaultInterceptAI ai =
										new DefaultAssaultInterceptAI(this,
												context, faction, fleet);
								fleet.setActiveAI(context.getAIManager()
										.addAI(ai));
							}
							break;
						}
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Runs the guard, tackle and interdiction checks, then the defence check for every purpose 34
	 * fleet present. The default of 0 keeps untagged fleets out.
	 */
	protected void checkDefence(SolarModel solarModel) {
		checkSystemGuard(solarModel);
		checkSystemTackle(solarModel);
		checkSystemInterdiction(solarModel);
		for (Fleet fleet : solarModel.getFactionFleets(faction)) {
			if (fleet.getAIIntegerValue(100, 0l) == 34l) {
				checkFactionDefence(fleet);
			}
		}
	}

	/**
	 * Attaches a defence intercept AI only to a live fleet in a system with hostiles and no AI
	 * already running.
	 */
	protected void checkFactionDefence(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (fleet != null && !fleet.isDestroyed()) {
				final SolarModel solarModel = fleet.getSolarModel();
				if (solarModel != null) {
					final ActiveAI activeAI = fleet.getActiveAI();
					if (solarModel.hasHostileFleets(faction)
							&& activeAI == null) {
						final DefaultFactionDefenceInterceptAI ai =
								new DefaultFactionDefenceInterceptAI(this,
										context, faction, fleet);
						fleet.setActiveAI(context.getAIManager().addAI(ai));
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	protected void checkSystemGuard(SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Fleet guardFleet = getGuardFleet(solarModel);
			if (guardFleet != null) {
				final ActiveAI activeAI = guardFleet.getActiveAI();
				if (solarModel.hasHostileFleets(faction) && activeAI == null) {
					final DefaultGuardInterceptAI ai =
							new DefaultGuardInterceptAI(this, context,
									faction, guardFleet);
					guardFleet.setActiveAI(context.getAIManager().addAI(ai));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	protected void checkSystemTackle(SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Fleet tackleFleet = getTackleFleet(solarModel);
			if (tackleFleet != null) {
				final ActiveAI activeAI = tackleFleet.getActiveAI();
				if (solarModel.hasHostileFleets(faction) && activeAI == null) {
					final DefaultTackleInterceptAI ai =
							new DefaultTackleInterceptAI(this, context,
									faction, tackleFleet);
					tackleFleet.setActiveAI(context.getAIManager().addAI(ai));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * An interdiction fleet inside the system intercepts there with a tackle intercept AI. One
	 * registered for the system but away jumps back when hostiles appear.
	 */
	protected void checkSystemInterdiction(SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Fleet interdictionFleet = getInterdictionFleet(solarModel);
			if (interdictionFleet != null) {
				if (interdictionFleet.getSolarModel() == solarModel) {
					final ActiveAI activeAI = interdictionFleet.getActiveAI();
					if (solarModel.hasHostileFleets(faction)
							&& activeAI == null) {
						final DefaultTackleInterceptAI ai =
								new DefaultTackleInterceptAI(this, context,
										faction, interdictionFleet);
						interdictionFleet.setActiveAI(context.getAIManager()
								.addAI(ai));
					}
				}
				else if (solarModel.hasHostileFleets(faction)) {
					interdictionFleet.sacrificeForJump();
					militaryJump(interdictionFleet, solarModel);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Brings this faction into every war its alliance members fight against major factions, then
	 * updates war weariness and rolls both armistice checks. It runs once per assault tick, before
	 * targets are chosen.
	 */
	protected void preAssault() {
		if (faction.isDestroyed()) {
			return;
		}

		final Alliance alliance = faction.getAlliance();
		if (alliance != null) {
			for (Faction member : alliance.getMembers()) {
				for (Faction enemy : member.getHostileMajorFactions()) {
					if (!faction.isHostileTowards(enemy)) {
						declareWar(enemy);
					}
				}
			}
		}

		updateWarWeariness();
		checkPlayerArmistice();
		checkNPCArmistice();
	}

	protected long getWarWeariness() {
		// Faction AI integer 146 holds the war weariness
		return faction.getAIIntegerValue(146, 0l);
	}

	/**
	 * Counts up by one per call while at war with any major faction, and down by one toward zero
	 * otherwise. Example: 10 calls at war then 4 at peace leave 6.
	 */
	protected void updateWarWeariness() {
		final long warWeariness =
				faction.getAIIntegerValue(146, 0l);
		if (faction.getHostileMajorFactionCount() > 0) {
			faction.putAIIntegerValue(146,
					warWeariness + 1);
		}
		else if (warWeariness > 0) {
			faction.putAIIntegerValue(146,
					warWeariness - 1);
		}
	}

	/**
	 * Returns the system of the largest-volume live hub that is in a system, or null when there is
	 * none. Ties keep the hub met first.
	 */
	protected SolarModel getPrimaryBase() {
		Fleet primaryBase = null;
		for (Fleet base : hubFleets) {
			if (!base.isDestroyed()
					&& base.getSolarModel() != null
					&& (primaryBase == null || base.getVolume() > primaryBase
							.getVolume())) {
				primaryBase = base;
			}
		}
		return primaryBase == null ? null : primaryBase.getSolarModel();
	}

	/**
	 * Removes, through the iterator, seed fleets that are destroyed, immobile or no longer purpose
	 * 15 or 20. Of the rest, an idle fleet has neither a jump target (key 111) nor a
	 * terraformation target (key 120). The idle fleet nearest by straight-line distance wins, and
	 * ties keep the first found.
	 */
	protected Fleet getNearestIdleSeedFleet(SolarModel solarModel) {
		final Iterator<Fleet> seedFleetIterator = seedFleets.iterator();
		Fleet nearSeedFleet = null;
		double nearSeedRange = 0;

		while (seedFleetIterator.hasNext()) {
			final Fleet fleet = seedFleetIterator.next();
			final int purpose =
					(int) fleet.getAIIntegerValue(100, 0);

			if (fleet.isDestroyed()
					|| !fleet.isMobile()
					|| !(purpose == 15
					|| purpose == 20)) {
				seedFleetIterator.remove();
				continue;
			}

			final String target =
					fleet.getAIStringValue(111);
			final String terraformationTarget =
					fleet.getAIStringValue(120);

			if (target == null && terraformationTarget == null) {
				final double range =
						solarModel.getStraightLineDistance(fleet
								.getSolarModel());
				if (nearSeedFleet == null || range < nearSeedRange) {
					nearSeedFleet = fleet;
					nearSeedRange = range;
				}
			}
		}

		return nearSeedFleet;
	}

	/**
	 * Collects the UIDs of objects this faction's fleets in the system are working on. These are
	 * terraformation targets with an active build task on an existing object, plus every fleet's
	 * base object UID.
	 */
	protected Set<String> getSeededObjects(SolarModel solarModel) {
		final Set<String> seededObjectUIDs = new TreeSet<String>();

		final Collection<Fleet> fleets =
				solarModel.getFactionFleets(faction);
		for (Fleet fleet : fleets) {
			final String terraformationObjectUID =
					fleet.getAIStringValue(120);
			if (terraformationObjectUID != null) {
				SolarObject solarObject =
						solarModel.getByUID(terraformationObjectUID);
				if (solarObject != null && fleet.hasActiveBuildTask(solarObject)) {
					seededObjectUIDs.add(terraformationObjectUID);
				}
			}

			final String constructionSeedObjectUID =
					fleet.getBaseObjectUID();
			if (constructionSeedObjectUID != null) {
				seededObjectUIDs.add(constructionSeedObjectUID);
			}
		}

		return seededObjectUIDs;
	}

	/**
	 * Rebuilds a fleet for the recipient: each lightweight member is inflated with the recipient's
	 * skill model and kept unless destroyed, and members of any other kind are not carried over.
	 * The original is destroyed even when nothing survives, in which case null is returned. A
	 * destroyed fleet or a null system returns null and destroys nothing.
	 */
	protected Fleet giveFleetToPlayer(Fleet fleet, SolarModel solarModel,
			Faction recipient, String messageSubject, String messageBody) {
		Fleet givenFleet = null;
		if (!fleet.isDestroyed() && solarModel != null) {
			final List<FleetMember> members = new LinkedList<FleetMember>();
			for (FleetMember member : fleet.getConstituents()) {
				if (member instanceof LightweightMobileFleetMember) {
					final FleetMember inflated =
							((LightweightMobileFleetMember) member)
									.inflate(recipient.createSkillModel());
					if (!inflated.isDestroyed()) {
						members.add(inflated);
					}
				}
			}

			if (members.size() > 0) {
				givenFleet =
						new Fleet(new FleetDescriptor(context.getUIDManager()
								.obtainFleetUID(), fleet.getName() + " ("
								+ faction.getName() + ")"));
				givenFleet.init(context);
				for (FleetMember member : members) {
					member.setFleet(givenFleet);
					member.init(context);
					member.recover();
				}
				givenFleet.spawnFrom(fleet, recipient);
				givenFleet.setDesignation(fleet.getDesignation());

				// Seed a starting population and let it breed
				final long[] firstInhabitants = new long[256];
				final long[] secondInhabitants = new long[256];
				final long totalAccommodation =
						givenFleet.getTotalAccommodation();
				if (totalAccommodation > 0) {
					// Both arrays get a tenth of the accommodation at index 30 before 200 breeding
					// rounds, with Long.MAX_VALUE passed for the last three limits. A fleet with
					// no accommodation keeps empty arrays.
					firstInhabitants[30] = totalAccommodation / 10;
					secondInhabitants[30] = totalAccommodation / 10;
					for (int i = 0; i < 200; i++) {
						Fleet.breedInhabitants(firstInhabitants,
								secondInhabitants, totalAccommodation,
								Long.MAX_VALUE, Long.MAX_VALUE,
								Long.MAX_VALUE);
					}
				}
				givenFleet.setInhabitants(firstInhabitants, secondInhabitants);

				givenFleet.getFreightStore().getCapacity();
				// Replenishments and spares are set to 512 times accommodation and 512 times
				// maintenance. Each supply and munitions freight type is then filled to a random
				// fraction of its available capacity.
				givenFleet.setReplenishments(givenFleet
						.getTotalAccommodation() * 512);
				givenFleet.setSpares(givenFleet.getTotalMaintenance() * 512);
				givenFleet.setFreightStoreLimitID("Seed");

				for (FreightType freightType : FreightType.values()) {
					switch (freightType.getFreightClass()) {
					case SUPPLIES:
					case MUNITIONS:
						givenFleet.getFreightStore().addUpdate(
								new FreightItem(freightType,
										(long) (context.getRandomizer()
												.nextDouble() * givenFleet
												.getFreightStore()
												.getAvailableCapacity(
														freightType))));
						break;

					default:
						break;
					}
				}

				// The message is sent only when both subject and body are given.
				if (messageSubject != null && messageBody != null) {
					recipient.addMessage(new Message(context.getClock()
							.getTimeInMillans(), faction, messageSubject,
							messageBody, givenFleet, solarModel, true));
				}
			}

			fleet.destroy();
			return givenFleet;
		}
		return null;
	}

	protected abstract int getDesiredNumberDefenceFleets();

	/**
	 * Returns three quarters of the highest peak threat (key 50) recorded by any hostile major
	 * faction, or 0 when none is hostile or none has a peak. Example: peaks of 120 and 200 give
	 * 150.
	 */
	protected double getDesiredDefenceFleetThreat() {
		double peakHostileThreat = 0;
		for (Faction hostileFaction : faction.getHostileMajorFactions()) {
			final long peakThreat = hostileFaction.getAIIntegerValue(50, 0l);
			if (peakThreat > peakHostileThreat) {
				peakHostileThreat = peakThreat;
			}
		}
		return peakHostileThreat * 0.75;
	}

	protected abstract long getDefenceTickDurationMillans();

	/**
	 * Pairs an occupied system with one of its AI neighbours, or with itself. It overrides only
	 * toString, so sets compare instances by identity.
	 */
	public final class SystemNeighbour {
		public final SolarModel occupied;
		public final SolarModel neighbour;

		public SystemNeighbour(SolarModel occupied, SolarModel neighbour) {
			this.occupied = occupied;
			this.neighbour = neighbour;
		}

		public SolarModel getOccupied() {
			return occupied;
		}

		public SolarModel getNeighbour() {
			return neighbour;
		}

		@Override
		public String toString() {
			return "(" + occupied + "-" + neighbour + ")";
		}

	}

	/**
	 * Per-fleet watch on nearby danger. While the faction is at war with a major faction and the
	 * hostile threat around the fleet's system exceeds the fleet's own, it keeps one defence fleet
	 * assigned to that system. defenceFleet persists between runs of this instance, so an
	 * assignment carries over.
	 */
	protected final class SystemThreatTick implements Runnable {

		private final Fleet fleet;
		private Fleet defenceFleet = null;

		public SystemThreatTick(Fleet fleet) {
			this.fleet = fleet;
		}

		@Override
		public void run() {
			// A destroyed fleet or one outside a system ends the chain, since only the finally
			// block below reschedules.
			if (fleet.isDestroyed()) {
				return;
			}
			final SolarModel solarModel = fleet.getSolarModel();
			if (solarModel == null) {
				return;
			}

			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				if (faction.getHostileMajorFactions().size() > 0) {
					final double threat = fleet.getThreat();
					// Hostile threat counts deep space within 5.0 of the system's volume plus each
					// AI-adjacent system, but not the system itself.
					double hostileThreat =
							context.getGalacticModel()
									.getHostileDeepSpaceThreatNear(faction,
											solarModel.getVolume(), 5.0);
					for (SolarModel adjacentSystem : solarModel
							.getAIAdjacentModels()) {
						hostileThreat += adjacentSystem.getHostileThreat(faction);
					}

					final long timeInMillans =
							context.getClock().getTimeInMillans();
					if (hostileThreat > threat) {
						if (defenceFleet != null) {
							final String targetUID =
									defenceFleet.getAIStringValue(111);
							final boolean enRoute =
									targetUID != null
											&& targetUID.equals(solarModel
													.getUID());
							// && binds tighter than ||, so the assignment is dropped when the
							// fleet is destroyed, or when it is elsewhere and not heading here.
							if (defenceFleet.isDestroyed()
									|| defenceFleet.getSolarModel() != solarModel
									&& !enRoute) {
								defenceFleet = null;
							}
						}

						if (defenceFleet == null) {
							Fleet nearestFleet = null;
							double nearestRange = 0;
							// A free candidate (alive, in a system, not intercepting) that is
							// already here or already heading here is taken at once. Otherwise the
							// nearest candidate not assigned within 1024 * 1024 * 64 = 67,108,864
							// millans (key 135) is chosen.
							for (Fleet candidate : factionDefenceFleets) {
								final SolarModel candidateSystem =
										candidate.getSolarModel();
								if (!candidate.isDestroyed()
										&& candidateSystem != null
										&& candidate.getIntercepting() == null) {
									if (candidateSystem == solarModel) {
										defenceFleet = candidate;
										break;
									}
									final String targetUID =
											candidate.getAIStringValue(111);
									if (targetUID != null
											&& targetUID.equals(solarModel
													.getUID())) {
										defenceFleet = candidate;
										break;
									}
									// Only fleets not assigned recently
									if (timeInMillans
											- candidate.getAIIntegerValue(135,
													0l) > 1024l * 1024 * 64) {
										final double range =
												solarModel
														.getStraightLineDistance(candidateSystem);
										if (nearestFleet == null
												|| range < nearestRange) {
											nearestFleet = candidate;
											nearestRange = range;
										}
									}
								}
							}

							// The chosen fleet jumps, and this system is stored as its target in
							// key 111, which the en-route checks above compare against.
							if (defenceFleet == null && nearestFleet != null) {
								defenceFleet = nearestFleet;
								defenceFleet.sacrificeForJump();
								militaryJump(defenceFleet, solarModel);
								defenceFleet.putAIStringValue(111,
										solarModel.getUID());
							}
						}

						// Stamping key 135 on every run keeps an assigned fleet from being chosen
						// as the nearest responder for another system within the next 67,108,864
						// millans.
						if (defenceFleet != null) {
							defenceFleet.putAIIntegerValue(135, timeInMillans);
							defenceFleet.putAIIntegerValue(134, 1l);
						}
					}
				}
			} finally {
				// The lock is released before the next tick is saved under key 136 and scheduled.
				lock.unlock();
				final long nextTickTime =
						context.getClock().getTimeInMillans()
								+ getSystemThreatTickDurationMillans();
				fleet.putAIIntegerValue(136, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
		}

		@Override
		public String toString() {
			return faction.getName() + "/" + fleet.getName()
					+ " SystemThreatTick";
		}

	}

	/**
	 * Sends a transport fleet with no pending jump to one of the ten nearest other occupied
	 * systems, chosen at random. A fleet that still holds a jump target (key 111) waits for the
	 * next tick. The finally block reschedules and saves the time under key 105, but a destroyed
	 * fleet ends the chain.
	 */
	protected final class FleetTransportTick implements Runnable {

		private final Fleet fleet;

		public FleetTransportTick(Fleet fleet) {
			this.fleet = fleet;
		}

		@Override
		public void run() {
			if (fleet.isDestroyed()) {
				return;
			}
			try {
				if (fleet.getAIStringValue(111) != null) {
					return;
				}

				final Set<SolarModel> occupiedSystems =
						faction.getOccupiedSystemsSet();
				occupiedSystems.remove(fleet.getSolarModel());
				final List<SolarModel> destinations =
						new LinkedList<SolarModel>(occupiedSystems);
				if (destinations.size() > 0) {
					// Pick one of the ten nearest occupied systems
					GalacticModel.sortByDistance(fleet.getSolarModel(),
							destinations);
					// Example: with 14 candidates sorted nearest first, an index from 0 to 9 is
					// drawn; with 3 candidates, from 0 to 2.
					final SolarModel destination =
							destinations.get(context.getRandomizer().nextInt(
									Math.min(10, destinations.size())));
					fleet.putAIStringValue(111, destination.getUID());
					fleet.sacrificeForJump();
					fleet.generalJump(destination, DEFAULT_TASK_CALLBACK,
							getRouteConstraint(fleet));
				}
			} finally {
				final long nextTickTime =
						context.getClock().getTimeInMillans()
								+ getTransportTickDurationMillans();
				fleet.putAIIntegerValue(105, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
		}

	}

	/**
	 * Stops without rescheduling when the fleet is destroyed, is no longer purpose 10, lacks a
	 * resolvable home, or its faction is not hostile to the player. Otherwise it scans volumes
	 * near home for player fleets and attacks the first system found if the player's total threat
	 * there is under twice its own; else it returns home when away. Example: own threat 50 against
	 * player threat 90 gives 90 < 100, so it attacks.
	 */
	protected final class FleetInterdictionTick implements Runnable {

		private final Fleet fleet;

		public FleetInterdictionTick(Fleet fleet) {
			this.fleet = fleet;
		}

		@Override
		public void run() {
			final Long purpose = fleet.getAIIntegerValue(100);
			if (fleet.isDestroyed() || purpose == null
					|| purpose.intValue() != 10) {
				return;
			}

			final String homeUID = fleet.getAIStringValue(109);
			if (homeUID == null) {
				return;
			}
			final SolarModel homeSystemModel =
					context.getGalacticModel().getSolarModelByUID(homeUID);
			if (homeSystemModel == null) {
				return;
			}
			if (!faction.isHostileTowardsPlayer()) {
				return;
			}

			final LinkedList<SolarModel> playerSystems =
					new LinkedList<SolarModel>();
			double playerThreat = 0;
			final double threat = fleet.getThreat();
			for (GalacticObject object : context.getGalacticModel()
					.getObjectsNear(homeSystemModel.getVolume())) {
				if (object instanceof Volume) {
					final Volume volume = (Volume) object;
					final Set<Fleet> playerFleets =
							volume.getSolarModel().getPlayerFleets();
					if (playerFleets.size() > 0) {
						playerSystems.add(volume.getSolarModel());
						for (Fleet playerFleet : playerFleets) {
							playerThreat += playerFleet.getThreat();
						}
					}
				}
			}

			if (playerSystems.size() > 0 && playerThreat < threat * 2) {
				fleet.sacrificeForJump();
				militaryJump(fleet, playerSystems.getFirst());
			}
			else if (fleet.getSolarModel() != homeSystemModel) {
				fleet.sacrificeForJump();
				militaryJump(fleet, homeSystemModel);
			}

			final long nextTickTime =
					context.getClock().getTimeInMillans()
							+ getInterdictionTickDurationMillans();
			// Shares key 105 with the transport tick.
			fleet.putAIIntegerValue(105, nextTickTime);
			context.getTaskManager().scheduleAbsolute(this, nextTickTime);
		}

	}

	/**
	 * Accumulates the player's trade turnover with this faction under key 118. The Commerce
	 * modifier rises by one when the total passes 100,000 times the hub count (at least 1) times
	 * the square of one more than the current modifier. Example: 2 hubs at modifier 0 need over
	 * 200,000, and at modifier 2 over 1,800,000. The threshold is subtracted and the rest carried
	 * over, one step per call.
	 */
	@Override
	public void incTurnover(Faction object, BigInteger credits) {
		if (object.isPlayerFaction()) {
			final FactionRelation relationToPlayer =
					faction.getRelationTo(object);
			int opinionModifierWeight =
					1 + relationToPlayer
							.getOpinionModifier(OpinionModifierTrigger.Commerce);
			long totalCommerce =
					faction.getAIIntegerValue(
							118, 0)
							+ credits.longValue();
			long triggerThreshold =
					500l * 200 * Math.max(1, hubFleets.size())
							* opinionModifierWeight * opinionModifierWeight;
			if (totalCommerce > triggerThreshold) {
				relationToPlayer.incrementOpinionModifier(
						OpinionModifierTrigger.Commerce, 1);
				totalCommerce -= triggerThreshold;
				context.getFactionManager().dispatchDiplomaticEvent(
						new DiplomaticEvent(DiplomaticEventType.Commerce,
								object, faction));
			}
			faction.putAIIntegerValue(118,
					totalCommerce);
		}
	}

	/**
	 * Applies the same rule to aid under key 124, with a base of 10,000 per hub: 2 hubs at
	 * modifier 0 need over 20,000, and at modifier 1 over 80,000.
	 */
	@Override
	public void incForeignAid(Faction object, BigInteger credits) {
		if (object.isPlayerFaction()) {
			final FactionRelation relationToPlayer =
					faction.getRelationTo(object);
			int opinionModifierWeight =
					1 + relationToPlayer
							.getOpinionModifier(OpinionModifierTrigger.ForeignAid);
			long totalAid =
					faction.getAIIntegerValue(
							124, 0)
							+ credits.longValue();
			long triggerThreshold =
					50l * 200 * Math.max(1, hubFleets.size())
							* opinionModifierWeight * opinionModifierWeight;
			if (totalAid > triggerThreshold) {
				relationToPlayer.incrementOpinionModifier(
						OpinionModifierTrigger.ForeignAid, 1);
				totalAid -= triggerThreshold;
				context.getFactionManager().dispatchDiplomaticEvent(
						new DiplomaticEvent(DiplomaticEventType.ForeignAid,
								object, faction));
			}
			faction.putAIIntegerValue(124,
					totalAid);
		}
	}

	/**
	 * Refuses its current alliance, any alliance with a member it is hostile to, and one
	 * containing the player while its opinion of the player is under 40. A faction already allied
	 * also needs the alliance's threat plus its own to be no lower than its present allied threat,
	 * and no worse once hostile threats are subtracted. Example: allied 300 with hostile 100
	 * against 200 + 150 = 350 with hostile 120 gives 230 >= 200, so it joins.
	 */
	@Override
	public boolean wouldJoinAlliance(Alliance alliance) {
		if (faction.getAlliance() == alliance) {
			return false;
		}

		for (Faction memberFaction : alliance.getMembers()) {
			if (faction.isHostileTowards(memberFaction)) {
				return false;
			}

			if (memberFaction.isPlayerFaction()
					&& faction.getOpinionOf(memberFaction) < PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION) {
				return false;
			}
		}

		if (faction.getAlliance() != null) {
			double existingThreat = faction.getAlliedThreat();
			double joinedThreat =
					alliance.getThreat() + faction.getThreat();

			if (joinedThreat < existingThreat) {
				return false;
			}

			double relativeExistingThreat =
					existingThreat - faction.getHostileThreat();
			double relativeJoinedThreat =
					joinedThreat - alliance.getHostileThreat();

			if (relativeJoinedThreat < relativeExistingThreat) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts any faction it is not hostile to, except that the player also needs an opinion of at
	 * least 40. The alliance argument is not consulted.
	 */
	@Override
	public boolean wouldAcceptFactionInAlliance(Faction candidateMember,
			Alliance selfAlliance) {
		if (faction.isHostileTowards(candidateMember)) {
			return false;
		}

		if (candidateMember.isPlayerFaction()) {
			return faction.getOpinionOf(candidateMember) >= PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION;
		}

		return true;
	}

	/**
	 * Convenience forms that build the EnumSet of groups; the form with no arguments counts every
	 * group.
	 */
	public List<FactionNeighbour> getHubNeighbours(Group group) {
		return getHubNeighbours(EnumSet.of(group));
	}

	public List<FactionNeighbour> getHubNeighbours(Group group, Group group2) {
		return getHubNeighbours(EnumSet.of(group, group2));
	}

	public List<FactionNeighbour> getHubNeighbours(Group group, Group group2,
			Group group3) {
		return getHubNeighbours(EnumSet.of(group, group2, group3));
	}

	public List<FactionNeighbour> getHubNeighbours(Group group, Group group2,
			Group group3, Group group4) {
		return getHubNeighbours(EnumSet.of(group, group2, group3, group4));
	}

	public List<FactionNeighbour> getHubNeighbours(Group group,
			Group... groups) {
		return getHubNeighbours(EnumSet.of(group, groups));
	}

	public List<FactionNeighbour> getHubNeighbours() {
		return getHubNeighbours(EnumSet.allOf(Group.class));
	}

	/**
	 * Under the lock, counts for each other faction in the given groups how many hub-adjacent
	 * systems it holds as primary sovereign. A system next to two hubs counts twice. The result is
	 * sorted by FactionNeighbour's natural ordering.
	 */
	public List<FactionNeighbour> getHubNeighbours(EnumSet<Group> groups) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Map<Faction, FactionNeighbour> neighboursByFaction =
					new TreeMap<Faction, FactionNeighbour>();
			for (Fleet hub : hubFleets) {
				final SolarModel hubSystem = hub.getSolarModel();
				if (hubSystem != null) {
					for (SolarModel adjacentSystem : hubSystem
							.getAIAdjacentModels()) {
						final Faction sovereign =
								adjacentSystem.getPrimarySovereign();
						if (sovereign != null && sovereign != faction
								&& groups.contains(sovereign.getGroup())) {
							FactionNeighbour neighbour =
									neighboursByFaction.get(sovereign);
							if (neighbour == null) {
								neighbour = new FactionNeighbour(sovereign);
								neighboursByFaction.put(sovereign, neighbour);
							}
							neighbour.incAdjacency();
						}
					}
				}
			}

			final List<FactionNeighbour> neighbours =
					new ArrayList<FactionNeighbour>(neighboursByFaction.size());
			neighbours.addAll(neighboursByFaction.values());
			Collections.sort(neighbours);
			return neighbours;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Tells the player, then cancels the proposer's War treaty with each member of the alliance.
	 */
	protected void effectNPCPeace(Faction proposer, Alliance alliance) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		playerFaction.addMessage(new Message(context.getClock()
				.getTimeInMillans(), proposer,
				"Armistice with " + alliance.getName(), proposer
						.getFullName(true)
						+ " "
						+ proposer.getPresentPerfectTense()
						+ " agreed an armistice with the alliance \""
						+ alliance.getName() + "\"", false));

		for (Faction member : alliance.getMembers()) {
			context.getFactionManager().cancelTreaty(proposer, member,
					TreatyType.War);
		}
	}

	/**
	 * Cancels War between every member of the proposer's alliance and the target.
	 */
	protected void effectNPCPeace(Faction proposer, Alliance alliance,
			Faction target) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		playerFaction.addMessage(new Message(context.getClock()
				.getTimeInMillans(), proposer,
				"Armistice with " + target.getName(),
				"The alliance \""
						+ alliance.getName()
						+ "\" has agreed an armistice with "
						+ target.getFullName(false), false));

		for (Faction member : alliance.getMembers()) {
			context.getFactionManager().cancelTreaty(member, target,
					TreatyType.War);
		}
	}

	/**
	 * Cancels War for every pairing of members across the two alliances.
	 */
	protected void effectNPCPeace(Faction proposer, Alliance proposingAlliance,
			Alliance targetAlliance) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		playerFaction.addMessage(new Message(context.getClock()
				.getTimeInMillans(), proposer, "Armistice with "
				+ targetAlliance.getName(), "The alliance \""
				+ proposingAlliance.getName() + "\" has agreed an armistice "
				+ "with the alliance \"" + targetAlliance.getName() + "\"",
				false));

		for (Faction proposingMember : proposingAlliance.getMembers()) {
			for (Faction targetMember : targetAlliance.getMembers()) {
				context.getFactionManager().cancelTreaty(proposingMember,
						targetMember, TreatyType.War);
			}
		}
	}

	/**
	 * Handles a single pair; here the treaty is cancelled before the player is told.
	 */
	protected void effectNPCPeace(Faction proposer, Faction target) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		context.getFactionManager().cancelTreaty(proposer, target,
				TreatyType.War);
		playerFaction.addMessage(new Message(context.getClock()
				.getTimeInMillans(), proposer,
				"Armistice with " + target.getName(), proposer
						.getFullName(true)
						+ " "
						+ proposer.getPresentPerfectTense()
						+ " agreed an armistice with "
						+ target.getFullName(false), false));
	}

	/**
	 * Runs when this faction is outweighed (allied threat below allied hostile threat) or passes a
	 * roll of war weariness * 0.003, so weariness 100 gives 30 percent. Unallied enemies, and
	 * enemies in the player's alliance, are tried first, each with its own outweighed test or
	 * weariness roll, and the first success ends the method. Enemies in other alliances are
	 * grouped, and each alliance is tried afterwards with its getWarWeariness used directly as the
	 * chance.
	 */
	protected void checkNPCArmistice() {
		if (faction.isDestroyed()) {
			return;
		}

		final double warWearinessFactor =
				getWarWeariness() * 0.003;
		if (faction.getAlliedThreat()
				- faction.getAlliedHostileThreat() < 0
				|| context.getRandomizer().nextDouble() < warWearinessFactor) {
			final Faction player =
					context.getFactionManager().getPlayerFaction();

			final Alliance playerAlliance = player.getAlliance();
			final Alliance alliance = faction.getAlliance();
			if (alliance != null && alliance == playerAlliance) {
				// Never peace with allies
				return;
			}

			Set<Alliance> npcAlliances = new TreeSet<Alliance>();
			for (Faction npc : faction.getHostileFactions()) {
				if (npc.isPlayerFaction() || !npc.getGroup().isMajorFaction()) {
					continue;
				}

				Alliance npcAlliance = npc.getAlliance();
				if (npcAlliance == null || npcAlliance == playerAlliance) {
					final double npcWarWearinessFactor =
							npc.getAIIntegerValue(146, 0)
									* 0.003;
					if (npc.getThreat() - npc.getHostileThreat() < 0
							|| context.getRandomizer().nextDouble() < npcWarWearinessFactor) {
						if (alliance != null) {
							effectNPCPeace(faction, alliance, npc);
						}
						else {
							effectNPCPeace(faction, npc);
						}

						return;
					}
				}
				else {
					npcAlliances.add(npcAlliance);
					continue;
				}
			}
			for (Alliance alliance2 : npcAlliances) {
				final double alliedWarWearinessFactor =
						alliance2.getWarWeariness();
				if (alliance2.getThreat() - alliance2.getHostileThreat() < 0
						|| context.getRandomizer().nextDouble() < alliedWarWearinessFactor) {
					if (alliance != null) {
						effectNPCPeace(faction, alliance, alliance2);
					}
					else {
						effectNPCPeace(faction, alliance2);
					}
				}
			}
		}
	}

	/**
	 * Tops the pending list up to requiredPendingCount. A null from the generator leaves a slot
	 * empty, and a list already at or above the count gets nothing.
	 */
	protected void addPendingLegislation(final long timeInMillans,
			final long deadlineMillans, final int requiredPendingCount) {
		final int emptySlots =
				requiredPendingCount - faction.getPendingLegislationCount();

		for (int i = 0; i < emptySlots; i++) {
			final PendingLegislation legislation =
					generateRandomPendingLegislation(timeInMillans,
							deadlineMillans);
			if (legislation != null) {
				faction.addPendingLegislation(legislation);
			}
		}
	}

	/**
	 * Under the lock, starts from every legislation type and removes those already pending
	 * together with their opposites. It also removes types the government rejects for the current
	 * metrics, and ReformGovernment when no other compatible government exists. One survivor is
	 * drawn uniformly, or null is returned when none remain.
	 */
	protected PendingLegislation generateRandomPendingLegislation(
			final long timeInMillans, final long deadlineMillans) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final EnumSet<LegislationType> legislationTypes =
					EnumSet.allOf(LegislationType.class);
			for (PendingLegislation existingLegislation : faction
					.getPendingLegislation()) {
				legislationTypes.remove(existingLegislation.getType());
				switch (existingLegislation.getType()) {
				case IncreaseIndividualFreedom:
					legislationTypes
							.remove(LegislationType.DecreaseIndividualFreedom);
					break;
				case IncreaseRuleOfLaw:
					legislationTypes
							.remove(LegislationType.DecreaseRuleOfLaw);
					break;
				case IncreaseSecularism:
					legislationTypes
							.remove(LegislationType.DecreaseSecularism);
					break;
				case IncreaseParticipation:
					legislationTypes
							.remove(LegislationType.DecreaseParticipation);
					break;

				case DecreaseIndividualFreedom:
					legislationTypes
							.remove(LegislationType.IncreaseIndividualFreedom);
					break;
				case DecreaseRuleOfLaw:
					legislationTypes
							.remove(LegislationType.IncreaseRuleOfLaw);
					break;
				case DecreaseSecularism:
					legislationTypes
							.remove(LegislationType.IncreaseSecularism);
					break;
				case DecreaseParticipation:
					legislationTypes
							.remove(LegislationType.IncreaseParticipation);
					break;
				}
			}

			for (LegislationType legislationType : LegislationType.values()) {
				if (!faction.getGovernment().isCompatibleWith(
						faction.getGovernmentMetrics(), legislationType)) {
					legislationTypes.remove(legislationType);
				}
			}
			final EnumSet<Government> compatibleGovernments =
					getCompatibleGovernments();
			compatibleGovernments.remove(faction.getGovernment());
			if (compatibleGovernments.size() == 0) {
				legislationTypes.remove(LegislationType.ReformGovernment);
			}

			if (legislationTypes.size() == 0) {
				return null;
			}

			final int legislationTypeIndex =
					context.getRandomizer().nextInt(legislationTypes.size());
			// toArray follows enum declaration order, so the random index maps to a type in that
			// order.
			final LegislationType legislationType =
					legislationTypes.toArray(new LegislationType[legislationTypes
							.size()])[legislationTypeIndex];

			final long currentTime = context.getClock().getTimeInMillans();

			switch (legislationType) {
			case ReformGovernment:
				int governmentIndex =
						context.getRandomizer().nextInt(
								compatibleGovernments.size());
				Government government =
						compatibleGovernments
								.toArray(new Government[compatibleGovernments
										.size()])[governmentIndex];
				// A reform carries the new government's toString as its parameter, which
				// checkPendingLegislation turns back into a Government with valueOf.
				return new PendingLegislation(timeInMillans, deadlineMillans,
						"Reform government to " + government.getIndefiniteForm(),
						legislationType, government.toString(), 5, 0);

			default:
				return new PendingLegislation(
						timeInMillans,
						deadlineMillans,
						getPolicy(legislationType),
						legislationType,
						"10",
						faction.getGovernment().getResistance(
								faction.getGovernmentMetrics(),
								legislationType),
						faction.getGovernment().getBaseProbability(
								faction.getGovernmentMetrics(),
								legislationType));
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Picks wording from the current metric in bands of ten. Increases use the first band the
	 * metric is below, from under 10 up to under 80, then a final text; decreases use the first
	 * band it reaches, from 90 down to 20, then a final text. Example: IndividualFreedom 35 gives
	 * "Adopt right to assemble" for an increase and "Abolish unions to increase productivity" for
	 * a decrease. ReformGovernment and any other type give an empty string.
	 */
	protected String getPolicy(LegislationType legislationType) {
		switch (legislationType) {
		case IncreaseIndividualFreedom:
			final int individualFreedom =
					faction.getGovernmentMetric(GovernmentMetric.IndividualFreedom);
			if (individualFreedom < 10) {
				return "Abolish slavery";
			}

			if (individualFreedom < 20) {
				return "Abolish indentured servitude";
			}

			if (individualFreedom < 30) {
				return "Undertake emancipation of minorities";
			}

			if (individualFreedom < 40) {
				return "Adopt right to assemble";
			}

			if (individualFreedom < 50) {
				return "Adopt free education programmes";
			}

			if (individualFreedom < 60) {
				return "Adopt freedom of movement";
			}

			if (individualFreedom < 70) {
				return "Adopt freedom of speech";
			}

			if (individualFreedom < 80) {
				return "Aadopt equal opportunities";
			}

			return "Enshrine basic rights for all";

		case DecreaseIndividualFreedom:
			final int decreaseIndividualFreedom =
					faction.getGovernmentMetric(GovernmentMetric.IndividualFreedom);

			if (decreaseIndividualFreedom >= 90) {
				return "Adopt clauses to suspend individual rights under exceptional circumstances";
			}

			if (decreaseIndividualFreedom >= 80) {
				return "Repeal affirmative action policies";
			}

			if (decreaseIndividualFreedom >= 70) {
				return "Restrict freedom of speech where it leads to unrest";
			}

			if (decreaseIndividualFreedom >= 60) {
				return "Adopt stricter immigration laws at borders";
			}

			if (decreaseIndividualFreedom >= 50) {
				return "Adopt tuition fees to pay for higher quality education";
			}

			if (decreaseIndividualFreedom >= 40) {
				return "Restrict rights of assembly where it leads to unrest";
			}

			if (decreaseIndividualFreedom >= 30) {
				return "Abolish unions to increase productivity";
			}

			if (decreaseIndividualFreedom >= 20) {
				return "Repeal various laws restricting employment contracts";
			}

			return "Allow involuntary relocation to increase productivity";

		case IncreaseParticipation:
			final int participation =
					faction.getGovernmentMetric(GovernmentMetric.Participation);
			if (participation < 10) {
				return "Establish limited legislative positions for ruling elite";
			}

			if (participation < 20) {
				return "Establish official opposition";
			}

			if (participation < 30) {
				return "Expand legislative representation amongst ruling elite";
			}

			if (participation < 40) {
				return "Establish limited legislative representation for all";
			}

			if (participation < 50) {
				return "Expand legislative representation for all";
			}

			if (participation < 60) {
				return "Establish elected head of state";
			}

			if (participation < 70) {
				return "Establish bicameral legislature with elected lower house";
			}

			if (participation < 80) {
				return "Establish independent electoral commission";
			}

			return "Establish legislative checks and balances with supermajority requirements";

		case DecreaseParticipation:
			final int decreaseParticipation =
					faction.getGovernmentMetric(GovernmentMetric.Participation);

			if (decreaseParticipation >= 90) {
				return "Repeal legislative checks and balances with supermajority requirements";
			}

			if (decreaseParticipation >= 80) {
				return "Adopt oversight of electoral commission";
			}

			if (decreaseParticipation >= 70) {
				return "Adopt unicameral legislature with highly qualified members";
			}

			if (decreaseParticipation >= 60) {
				return "Replace head of state with one chosen by selected representatives";
			}

			if (decreaseParticipation >= 50) {
				return "Restrict legislative positions to the suitably qualified";
			}

			if (decreaseParticipation >= 40) {
				return "Retire members of the legislature who no longer meet the standards required";
			}

			if (decreaseParticipation >= 30) {
				return "Increase the efficiency of the legislature by decreasing its size";
			}

			if (decreaseParticipation >= 20) {
				return "Disband official opposition";
			}

			return "adopt rule by decree";

		case IncreaseRuleOfLaw:
			final int ruleOfLaw =
					faction.getGovernmentMetric(GovernmentMetric.RuleOfLaw);
			if (ruleOfLaw < 10) {
				return "Abolish arbitrary detainment";
			}

			if (ruleOfLaw < 20) {
				return "Adopt right to trial";
			}

			if (ruleOfLaw < 30) {
				return "Establish independent judiciary";
			}

			if (ruleOfLaw < 40) {
				return "Adopt presumption of innocence";
			}

			if (ruleOfLaw < 50) {
				return "Adopt open and transparent enactment of law";
			}

			if (ruleOfLaw < 60) {
				return "Adopt right to appeal to higher courts";
			}

			if (ruleOfLaw < 70) {
				return "Adopt checks and balances on the use of power";
			}

			if (ruleOfLaw < 80) {
				return "Make government and officials accountable under the law";
			}

			return "Ensure law applied equally and fairly to all";

		case DecreaseRuleOfLaw:
			final int decreaseRuleOfLaw =
					faction.getGovernmentMetric(GovernmentMetric.RuleOfLaw);

			if (decreaseRuleOfLaw >= 90) {
				return "Establish special courts to cover areas of national security";
			}

			if (decreaseRuleOfLaw >= 80) {
				return "Grant government officials immunity of prosecution";
			}

			if (decreaseRuleOfLaw >= 70) {
				return "Adopt special powers in states of emergency";
			}

			if (decreaseRuleOfLaw >= 60) {
				return "Grant right to appeal to higher courts restricted to special cases";
			}

			if (decreaseRuleOfLaw >= 50) {
				return "Adopt delegated legislation in areas of national security";
			}

			if (decreaseRuleOfLaw >= 40) {
				return "Adopt presumption of guilt";
			}

			if (decreaseRuleOfLaw >= 30) {
				return "Establish inquisitorial judiciary nominated by legislature";
			}

			if (decreaseRuleOfLaw >= 20) {
				return "Adopt trial by judge";
			}

			return "Allow indefinite detainment of high-risk suspects";

		case IncreaseSecularism:
			final int secularism =
					faction.getGovernmentMetric(GovernmentMetric.Secularism);
			if (secularism < 10) {
				return "Decriminalize criticism of national religion";
			}

			if (secularism < 20) {
				return "Adopt freedom of religion";
			}

			if (secularism < 30) {
				return "Allow appointments of non-religious officials";
			}

			if (secularism < 40) {
				return "Allow secular education";
			}

			if (secularism < 50) {
				return "Repeal religious laws";
			}

			if (secularism < 60) {
				return "Separate religion from matters of state";
			}

			if (secularism < 70) {
				return "Dissolve religious education";
			}

			if (secularism < 80) {
				return "Forbid appointments of religious officials";
			}

			return "Cease official recognition of religious holidays";

		case DecreaseSecularism:
			final int decreaseSecularism =
					faction.getGovernmentMetric(GovernmentMetric.Secularism);

			if (decreaseSecularism >= 90) {
				return "Adopt official recognition of religious holidays";
			}

			if (decreaseSecularism >= 80) {
				return "Allow appointments of religious officials";
			}

			if (decreaseSecularism >= 70) {
				return "Allow religious education";
			}

			if (decreaseSecularism >= 60) {
				return "Incorporate religion in matters of state";
			}

			if (decreaseSecularism >= 50) {
				return "Enact religious laws";
			}

			if (decreaseSecularism >= 40) {
				return "Forbid secular education";
			}

			if (decreaseSecularism >= 30) {
				return "Forbid appointments of non-religious officials";
			}

			if (decreaseSecularism >= 20) {
				return "Adopt forced conversion of non-believers";
			}

			return "Criminalize criticism of national religion";

		case ReformGovernment:
			return "";
		}

		return "";
	}

	/**
	 * Returns a new set on each call, so generateRandomPendingLegislation can remove the current
	 * government from it.
	 */
	protected EnumSet<Government> getCompatibleGovernments() {
		EnumSet<Government> compatibleGovernments =
				EnumSet.allOf(Government.class);

		for (Government government : Government.values()) {
			if (!government.isCompatibleWith(faction.getGovernmentMetrics())) {
				compatibleGovernments.remove(government);
			}
		}
		return compatibleGovernments;
	}

	/**
	 * Each pending item past its deadline is rolled once: nextInt(100) below its probability
	 * enacts it, so probability 30 passes 30 times in 100. Enacted metric changes move the metric
	 * by 10, and a reform swaps the government and possibly the name. Enacted and rejected
	 * messages reach the player only when influence was spent on the item. The item is removed
	 * whether it passed or not.
	 */
	protected void checkPendingLegislation(long timeInMillans) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		for (PendingLegislation legislation : faction.getPendingLegislation()) {
			if (timeInMillans > legislation.getDeadlineMillans()) {
				if (context.getRandomizer().nextInt(100) < legislation
						.getProbability()) {
					switch (legislation.getType()) {
					case IncreaseIndividualFreedom:
						faction.incrementGovernmentMetric(
								GovernmentMetric.IndividualFreedom, 10);
						break;

					case IncreaseRuleOfLaw:
						faction.incrementGovernmentMetric(
								GovernmentMetric.RuleOfLaw, 10);
						break;

					case IncreaseSecularism:
						faction.incrementGovernmentMetric(
								GovernmentMetric.Secularism, 10);
						break;

					case IncreaseParticipation:
						faction.incrementGovernmentMetric(
								GovernmentMetric.Participation, 10);
						break;

					case DecreaseIndividualFreedom:
						faction.incrementGovernmentMetric(
								GovernmentMetric.IndividualFreedom, -10);
						break;

					case DecreaseRuleOfLaw:
						faction.incrementGovernmentMetric(
								GovernmentMetric.RuleOfLaw, -10);
						break;

					case DecreaseSecularism:
						faction.incrementGovernmentMetric(
								GovernmentMetric.Secularism, -10);
						break;

					case DecreaseParticipation:
						faction.incrementGovernmentMetric(
								GovernmentMetric.Participation, -10);
						break;

					case ReformGovernment:
						try {
							final Government government =
									Government.valueOf(legislation
											.getParameter());
							// A reform to the government already in place changes nothing.
							if (government != faction.getGovernment()) {
								final String oldName =
										faction.getName();
								final String oldFullName =
										faction.getFullName(true);
								final String oldGovernmentIndefiniteForm =
										faction.getGovernment()
												.getIndefiniteForm();

								faction.setGovernment(government);
								faction.setName(getNewFactionName(government));

								// Without a subclass override of getNewFactionName, the name is
								// unchanged and this first wording is used.
								if (faction.getName().equals(oldName)) {
									playerFaction
											.addMessage(new Message(
													timeInMillans,
													faction,
													"New Government formed",
													faction.getFullName(true)
															+ " "
															+ faction.getPresentPerfectTense()
															+ " reformed from "
															+ oldGovernmentIndefiniteForm
															+ " to "
															+ government.getIndefiniteForm(),
													false));
								}
								else {
									playerFaction
											.addMessage(new Message(
													timeInMillans,
													faction,
													"New Government formed",
													oldFullName
															+ " "
															+ faction.getPresentPerfectTense()
															+ " reformed from "
															+ oldGovernmentIndefiniteForm
															+ " to "
															+ government.getIndefiniteForm()
															+ " and are now known as "
															+ faction.getFullName(false),
													false));
								}
							}
						} catch (IllegalArgumentException e) {
							// Unknown government name: leave the government unchanged
						}
						break;
					}

					if (legislation.getType() != LegislationType.ReformGovernment
							&& legislation.getInfluenceSpent() > 0) {
						playerFaction.addMessage(new Message(timeInMillans,
								faction, "Policy enacted", faction
										.getFullName(true)
										+ " "
										+ faction.getPresentPerfectTense()
										+ " enacted the policy \""
										+ legislation.getPolicy()
										+ "\"", false));
					}
				}
				else if (legislation.getInfluenceSpent() > 0) {
					playerFaction.addMessage(new Message(timeInMillans,
							faction, "Policy rejected", faction
									.getFullName(true)
									+ " "
									+ faction.getPresentPerfectTense()
									+ " rejected the policy \""
									+ legislation.getPolicy() + "\"", false));
				}

				faction.removePendingLegislation(legislation);
			}
		}
	}

	/**
	 * Keeps the current name by default; the reform message in checkPendingLegislation switches
	 * wording when an override returns a new name.
	 */
	protected String getNewFactionName(Government government) {
		return faction.getName();
	}

}
