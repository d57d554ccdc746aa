/*
 * Drives the group AI's fleets from two entry points: establishControlImpl when a fleet is taken
 * over, and factionFleetArrived when it reaches a system. Both run under getLock and register the
 * system listener first. Jumps go through militaryJump with one shared callback that hands
 * completion and failure to the task manager. The daily and yearly ticks keep fleets supplied,
 * empty the hub markets, settle tribute and build guard and assault fleets. Protected helpers
 * declare war, check the Empire's expulsion and run legislation.
 */
package diaspora.storyline.classic;

import diaspora.agent.behaviour.Behaviour;
import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fleet handling shared by the ten group controllers. Each fleet taken over is watched through
 * the AI solar model listener in its system. Fleets holding a jump target (key 111) resume the
 * jump; static assets, hubs and guards get a system threat tick when the group keeps defence
 * fleets; interdiction fleets (purpose 10) get their patrol tick, and saved or unassigned mobile
 * fleets their transport tick (both key 105). The rest are reset by purpose, assault fleets
 * through resetAssault. On arrival at its key 111 target a fleet drops the key: assault fleets
 * away from home (key 109) begin their assault, scouts drift, transports meet one of our bases
 * and other fleets are reset by purpose. A new war sends the fleets already facing the enemy in
 * our systems into action.
 */
public abstract class AbstractGroupClassicFactionController extends
		AbstractClassicFactionController {

	/**
	 * One shared instance serves every fleet; getMunitionModel hands it out.
	 */
	private static final MunitionModel MUNITION_MODEL =
			new InfiniteMunitionModel();

	/**
	 * Bills stay open for 1,073,741,824 millans, 64 days.
	 */
	private static final long LEGISLATION_DEADLINE_MILLANS =
			1024l * 1024 * 1024;

	private static final int PENDING_LEGISLATION_COUNT = 3;

	/**
	 * 16,777,216 millans, so the legislation deadline of 1,073,741,824 is 64 days, and the tribute
	 * year of 2^32 is 256 days.
	 */
	protected static final long DAY_MILLANS = 1024l * 1024 * 16;

	/**
	 * Tribute is due a year, 4,294,967,296 millans, after it is demanded. A miss costs 10 points
	 * of Tribute opinion, which does not decay; a payment in full wins 10 back. The sum is priced
	 * as Restitution prices opinion, 20,000,000 drams a point.
	 */
	private static final long TRIBUTE_DEADLINE_MILLANS = 1l << 32;
	private static final int TRIBUTE_OPINION = 10;
	/**
	 * 20,000,000 times 10 is taken in long before the BigInteger is made: 200,000,000 drams.
	 */
	private static final BigInteger TRIBUTE_DRAMS =
			BigInteger.valueOf(20000000l * TRIBUTE_OPINION);

	/**
	 * Our hubs import what our transports mine, foreign aid (which speeds a base's construction,
	 * worth 200 drams an SCU but not bought) and merchandise, bought at 100 to 200 drams an SCU:
	 * incTurnover and incForeignAid count their thresholds as 500 and 50 SCU a hub at 200.
	 */
	private static final String HUB_LIMITS = "Hub";
	private static final int HUB_IMPORT_BP = 500;
	private static final int HUB_MERCHANDISE_IMPORT_BP = 250;

	/**
	 * A hub earns BUILD_POINTS a year times its fleet scale. A hull needs as many points as it has
	 * modules and spends the square of its modules over BUILD_POINTS_SCALAR: 100 points build two
	 * warships of 60 modules, or four of 40.
	 */
	private static final long BUILD_POINTS = 100;
	private static final long BUILD_POINTS_SCALAR = 100;

	/**
	 * Arrival is handled by factionFleetArrived. A failed jump drops the target: assault fleets
	 * are reset through resetAssault, others by purpose.
	 */
	private final FleetTaskCallback militaryJumpCallback =
			new FleetTaskCallback() {

				@Override
				public void taskInterrupted(FleetTask task) {
				}

				@Override
				public void taskComplete(final FleetTask task) {
					context.getTaskManager().execute(new Runnable() {

						@Override
						public void run() {
							final Fleet fleet = task.getFleet();
							final SolarModel solarModel = fleet.getSolarModel();
							// A fleet destroyed or left without a system on the way is skipped,
							// since factionFleetArrived needs a system to act in.
							if (!fleet.isDestroyed() && solarModel != null) {
								factionFleetArrived(fleet, solarModel);
							}
						}

					});
				}

				@Override
				public void taskFailed(final FleetTask task) {
					context.getTaskManager().execute(new Runnable() {

						@Override
						public void run() {
							final Fleet fleet = task.getFleet();
							// The target is dropped before the reset, so a later takeover of this
							// fleet, which jumps to any saved key 111 target, does not retry the
							// failed jump.
							fleet.removeAIStringValue(111);
							if (isFleetPurpose(fleet, 8)) {
								resetAssault(fleet);
							}
							else {
								resetFleet(fleet);
							}
						}

					});
				}

				@Override
				public Behaviour getBehaviour() {
					return null;
				}

				@Override
				public void recover(FleetTask task) {
				}

			};

	protected AbstractGroupClassicFactionController(Faction faction,
			FactionNameFactory nameFactory) {
		super(faction, nameFactory);
	}

	@Override
	protected void establishControlImpl(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final SolarModel solarModel = fleet.getSolarModel();
			// A destroyed fleet, or one without a system, is not taken over; no listener or tick
			// is registered for it.
			if (fleet.isDestroyed() || solarModel == null) {
				return;
			}
			watchSystem(solarModel);

			final Long purposeLong = fleet.getAIIntegerValue(100);
			// A missing purpose is read as 0, while purposeLong keeps the null for the transport
			// test below.
			final int purpose = purposeLong == null ? 0 : purposeLong.intValue();

			// Purpose 16 fleets carry the hub limits; one already given its own limit ID keeps it.
			if (purpose == 16 && fleet.getFreightStoreLimitID() == null) {
				fleet.setFreightStoreLimitID(getHubLimits().getID());
			}

			// Immobile fleets and purposes 3, 4 and 16 get the threat check only when the group
			// keeps defence fleets at all.
			if (getDesiredNumberDefenceFleets() > 0
					&& (!fleet.isMobile() || purpose == 3 || purpose == 4 || purpose == 16)) {
				scheduleSystemThreatCheck(fleet);
			}

			// Both ticks keep their time under key 105, so a fleet gets at most one of them, and
			// interdiction comes first.
			if (purpose == 10) {
				scheduleTick(fleet, new FleetInterdictionTick(fleet),
						getInterdictionTickDurationMillans());
			}
			else if (fleet.isMobile()
					&& fleet.isJumpCapable()
					&& (purposeLong == null || fleet.getAIIntegerValue(105) != null)) {
				scheduleTick(fleet, new FleetTransportTick(fleet),
						getTransportTickDurationMillans());
			}

			final String targetUID = fleet.getAIStringValue(111);
			final SolarModel target =
					targetUID == null ? null : context.getGalacticModel()
							.getSolarModelByUID(targetUID);
			// A target that is the current system, is unknown to the galactic model or needs a
			// jump the fleet cannot make is not pursued; the key is dropped and the fleet is reset
			// by purpose instead.
			if (target != null && target != solarModel && fleet.isJumpCapable()) {
				militaryJump(fleet, target);
			}
			else {
				fleet.removeAIStringValue(111);
				if (purpose == 8) {
					resetAssault(fleet);
				}
				else {
					resetFleet(fleet);
				}
			}

			// A takeover in a system already holding hostiles starts defence and offence at once
			// rather than waiting for the listener.
			if (solarModel.hasHostileFleets(faction)) {
				checkDefence(solarModel);
				checkOffence(solarModel);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The faction's hub limits, made on first use.
	 */
	private FreightStoreLimits getHubLimits() {
		final Map<String, FreightStoreLimits> limitsByID = faction.getFreightStoreLimits();
		FreightStoreLimits limits = limitsByID.get(HUB_LIMITS);
		if (limits == null) {
			limits = new FreightStoreLimits(HUB_LIMITS);
			setFreightLimits(limits, FreightType.RAW_METALS_FERROUS, 10000, null, HUB_IMPORT_BP);
			setFreightLimits(limits, FreightType.SUPPLIES_FOREIGN_AID, 10000, null, HUB_IMPORT_BP);
			setMarketPrice(limits, FreightType.SUPPLIES_FOREIGN_AID, 200l, null);
			for (FreightType type : MERCHANDISE_TYPES) {
				setFreightLimits(limits, type, 10000, null, HUB_MERCHANDISE_IMPORT_BP);
				setMarketPrice(limits, type, 100l, 200l);
			}
			limitsByID.put(HUB_LIMITS, limits);
			faction.setFreightStoreLimits(limitsByID);
		}
		return limits;
	}

	/**
	 * Resumes a tick from its saved time under key 105, or starts it one duration from now.
	 */
	private void scheduleTick(Fleet fleet, Runnable tick, long durationMillans) {
		// Example: with no saved time at clock 1,000 and a duration of 500, 1,500 is stored under
		// key 105 and the tick runs then; after a load the same 1,500 is read back, so the wait is
		// not restarted.
		Long tickTimeMillans = fleet.getAIIntegerValue(105);
		if (tickTimeMillans == null) {
			tickTimeMillans =
					context.getClock().getTimeInMillans() + durationMillans;
			fleet.putAIIntegerValue(105, tickTimeMillans);
		}
		context.getTaskManager().scheduleAbsolute(tick, tickTimeMillans);
	}

	/**
	 * Registers the AI listener once; it removes itself when our last fleet leaves.
	 */
	protected void watchSystem(SolarModel solarModel) {
		// Removing first keeps the listener from being registered twice when several of our fleets
		// enter the same system.
		solarModel.removeSolarModelListener(aiSolarModelListener);
		solarModel.addSolarModelListener(aiSolarModelListener);
	}

	@Override
	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// No system check is needed here: the caller passes the system arrived in.
			if (fleet.isDestroyed()) {
				return;
			}
			watchSystem(solarModel);

			final String targetUID = fleet.getAIStringValue(111);
			final Long purposeLong = fleet.getAIIntegerValue(100);
			final int purpose = purposeLong == null ? 0 : purposeLong.intValue();
			// Only arrival at the system held under key 111 ends a jump; arriving anywhere else
			// leaves the target and the fleet's orders alone.
			if (targetUID != null && targetUID.equals(solarModel.getUID())) {
				fleet.removeAIStringValue(111);
				switch (purpose) {
				case 8:
					// Arriving home, or at a staging system taken as home, is not an assault.
					if (solarModel.getUID().equals(fleet.getAIStringValue(109))) {
						orbitPrimary(fleet);
					}
					else {
						beginAssault(fleet, solarModel);
					}
					break;

				case 7:
					orbitRandom(fleet);
					break;

				case 0:
					// A transport delivers to one of our bases there, then orbits the primary.
					final Fleet base = getTransportTarget(solarModel);
					// With no base of ours there, the transport stays where it arrived and nothing
					// more is done.
					if (base != null) {
						fleet.rendezvous(base, new ExportRendezvousAction(),
								TRANSPORT_TASK_CALLBACK);
					}
					break;

				// Other purposes, guards and interdiction fleets among them, are reset by purpose.
				default:
					resetFleet(fleet);
					break;
				}
			}

			// Hostiles are checked on every arrival, not only at the jump target.
			if (solarModel.hasHostileFleets(faction)) {
				checkDefence(solarModel);
				checkOffence(solarModel);
				// Away from home an interdiction fleet is not found by checkDefence, which looks
				// it up by its home system.
				if (purpose == 10 && fleet.getActiveAI() == null) {
					// Built only when the fleet has no active AI, so repeated arrivals in a
					// hostile system do not stack intercept AIs.
					final DefaultTackleInterceptAI ai =
							new DefaultTackleInterceptAI(this, context, faction,
									fleet);
					fleet.setActiveAI(context.getAIManager().addAI(ai));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected void militaryJump(Fleet fleet, SolarModel destination) {
		// Every military jump shares the one callback, which finds the fleet from the task, so no
		// state is kept for each jump.
		fleet.generalJump(destination, militaryJumpCallback,
				getRouteConstraint(fleet));
	}

	/**
	 * While the neutral zone holds, major factions act inside it only in self-defence: secondary
	 * and scouting targets in the zone are dropped, while our own systems and their neighbours
	 * stay primary targets.
	 */
	@Override
	protected AssaultTargets getAssaultTargets() {
		final AssaultTargets assaultTargets = super.getAssaultTargets();
		if (faction.getGroup().isMajorFaction() && !isNeutralZoneDissolved()) {
			// The lists are edited in place on the object super returned; the primary list is left
			// as it is.
			removeNeutralZoneTargets(assaultTargets.secondaryTargets);
			removeNeutralZoneTargets(assaultTargets.tertiaryTargets);
		}
		return assaultTargets;
	}

	private void removeNeutralZoneTargets(List<TargetSystem> targets) {
		final ClassicStoryline storyline = getClassicStoryline();
		// An explicit iterator is needed to remove while walking; removing through the list in a
		// for-each loop would throw ConcurrentModificationException.
		final Iterator<TargetSystem> iterator = targets.iterator();
		while (iterator.hasNext()) {
			if (storyline.isNeutralZone(iterator.next().getSolarModel())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Our fleets engage the player at once wherever it already is in our systems; later arrivals
	 * are caught by the AI solar model listener.
	 */
	@Override
	protected void beginHostilities(Faction object) {
		// The argument is not used: every occupied system holding hostiles is checked, whoever
		// they belong to.
		engageHostiles();
	}

	/**
	 * A new war with another AI faction, whichever side declared it, is met the same way as one
	 * with the player.
	 */
	@Override
	public void factionAttitudeChanged(Faction subject, Faction object,
			RelationSummary pre, RelationSummary post) {
		super.factionAttitudeChanged(subject, object, pre, post);
		// Only our own change from not hostile to hostile towards an AI faction counts here; the
		// check is queued on the task manager and runs outside this notification.
		if (subject == faction && !object.isPlayerFaction() && !pre.isHostile()
				&& post.isHostile()) {
			context.getTaskManager().execute(new Runnable() {

				@Override
				public void run() {
					engageHostiles();
				}

			});
		}
	}

	private void engageHostiles() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Each occupied system with hostiles gets the same defence then offence check as on
			// arrival.
			for (SolarModel occupiedSystem : getOccupiedSystems()) {
				if (occupiedSystem.hasHostileFleets(faction)) {
					checkDefence(occupiedSystem);
					checkOffence(occupiedSystem);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * With the given chance, declares war on the most adjacent neighbour of the groups that is
	 * neither the player, a friend nor already an enemy. Returns the target, or null.
	 */
	protected Faction declareWarOnNeighbour(double chance, Group group,
			Group... groups) {
		// nextDouble lies in [0, 1): with chance 0.3 a draw of 0.29 goes on and 0.3 or more
		// returns null; chance 0 never declares and 1 always tries.
		if (context.getRandomizer().nextDouble() >= chance) {
			return null;
		}
		// EnumSet.of merges repeated groups. The first neighbour that is a war target wins, so the
		// order getHubNeighbours returns is the priority.
		for (FactionNeighbour neighbour : getHubNeighbours(EnumSet.of(group,
				groups))) {
			if (isWarTarget(neighbour.getFaction())) {
				declareWar(neighbour.getFaction());
				return neighbour.getFaction();
			}
		}
		return null;
	}

	/**
	 * Like declareWarOnNeighbour, but any faction of the groups will do, neighbour or not; one is
	 * picked at random.
	 */
	protected Faction declareWarOnAny(double chance, Group group,
			Group... groups) {
		if (context.getRandomizer().nextDouble() >= chance) {
			return null;
		}
		final EnumSet<Group> targetGroups = EnumSet.of(group, groups);
		final List<Faction> targets = new ArrayList<Faction>();
		for (Faction target : context.getFactionManager().getFactions()) {
			if (targetGroups.contains(target.getGroup()) && isWarTarget(target)) {
				targets.add(target);
			}
		}
		if (targets.isEmpty()) {
			return null;
		}
		final Faction target =
				targets.get(context.getRandomizer().nextInt(targets.size()));
		declareWar(target);
		return target;
	}

	private boolean isWarTarget(Faction target) {
		// Factions we are already hostile to are excluded, so no war is declared twice.
		return target != faction && !target.isPlayerFaction()
				&& !target.isDestroyed() && !isFriend(target)
				&& !faction.isHostileTowards(target);
	}

	/**
	 * Conflict escalation waits at stage 4 for the Convocation to expel the Empire (storyline key
	 * 15). That happens once an Empire faction is at war with an Interior, Federation or Involved
	 * faction, or when no Empire faction is left to expel.
	 */
	protected void checkEmpireExpulsion() {
		if (getConflictStage() != 4) {
			return;
		}
		final ClassicStoryline storyline = getClassicStoryline();
		// Once key 15 is set the search is skipped; nothing here clears it.
		if (storyline.getAIIntegerValue(15, 0l) >= 1) {
			return;
		}
		boolean empireRemains = false;
		for (Faction empire : context.getFactionManager().getFactions()) {
			if (empire.getGroup() != Group.Empire || empire.isDestroyed()) {
				continue;
			}
			empireRemains = true;
			// Only the Empire faction's side is examined, through its hostile major factions; the
			// first Interior, Federation or Involved enemy sets the key and ends the search.
			for (Faction enemy : empire.getHostileMajorFactions()) {
				switch (enemy.getGroup()) {
				case Interior:
				case Federation:
				case Involved:
					storyline.putAIIntegerValue(15, 1l);
					return;

				default:
					break;
				}
			}
		}
		// Reached with empireRemains false only when every Empire faction is destroyed or none
		// exists.
		if (!empireRemains) {
			storyline.putAIIntegerValue(15, 1l);
		}
	}

	/**
	 * AI factions do not track spares any more than munitions: each day their fleets are given
	 * two days of maintenance, so a fleet's daily draw never falls short and wears its hulls.
	 * A hub's markets sell on within the day the merchandise it bought, so it buys again. Tribute
	 * demands on the player are then settled or raised.
	 */
	@Override
	public void dailyTick(double days) {
		super.dailyTick(days);
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (Fleet fleet : faction.getFleets()) {
				// Example: a fleet whose total maintenance is 40 is topped up to 80 whenever it
				// holds fewer; a fleet holding more keeps its surplus.
				final long spares = fleet.getTotalMaintenance() * 2;
				if (fleet.getSpares() < spares) {
					fleet.setSpares(spares);
				}
				if (hubFleets.contains(fleet)) {
					for (FreightType type : MERCHANDISE_TYPES) {
						// The whole current load of each merchandise type is removed, leaving none
						// in the hub's store.
						fleet.getFreightStore().remove(type, fleet.getFreightStore().getLoad(type));
					}
				}
			}
			// Tribute is checked once a day with the clock's current time, after the fleets, under
			// the same lock.
			checkTribute(context.getClock().getTimeInMillans());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void yearlyTick() {
		super.yearlyTick();
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed faction builds nothing, though super.yearlyTick still runs.
			if (!faction.isDestroyed()) {
				buildFleets();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Once a year each hub whose shipyard takes the group's warship design fills its system's
	 * guard up to the defence fleet size, first with warships parked at the hub by disbanded
	 * fleets, then with new ones; without a guard they leave as a new one (purpose 4). The class
	 * limit counts the warships parked at the hub, which defend the system with it. Once the
	 * guard and the hub hold the defence fleet size, a group at war that launches assaults gets a
	 * new assault fleet (purpose 8) of up to the assault fleet size, while it has fewer assault
	 * fleets than hubs.
	 */
	protected void buildFleets() {
		MobileHullDesign warship = null;
		// The last design whose type class is Warship is used when several match.
		for (MobileHullDesign design : faction.getShipDesigns()) {
			if ("Warship".equals(design.getTypeClass())) {
				warship = design;
			}
		}
		if (warship == null) {
			return;
		}
		// A copy is walked, so the loop is not disturbed if hubFleets changes while fleets are
		// launched and taken over.
		for (Fleet hub : new ArrayList<Fleet>(hubFleets)) {
			final SolarModel solarModel = hub.getSolarModel();
			if (hub.isDestroyed() || solarModel == null) {
				continue;
			}
			final DefaultFleetComposition composition =
					new DefaultFleetComposition(hub);
			final Fleet guard = getGuardFleet(solarModel);
			final int guardSize = guard == null ? 0 : guard.getNumberOfMembers();
			final int purpose;
			final int maxClass;
			// Example: with a defence size of 6, a guard of 2 and 1 warship parked at the hub, 3
			// is below 6, so up to 4 are obtained or built for the guard; with a guard of 4 and 2
			// parked, the guard is full and an assault fleet may be built instead.
			if (guardSize + composition.getMemberClassCount(warship.getTypeClass())
					< getDefenceFleetMaxSize()) {
				purpose = 4;
				maxClass = getDefenceFleetMaxSize() - guardSize;
			}
			else if (getAssaultTickDurationMillans() > 0
					&& faction.getHostileFactions().size() > 0
					&& getAssaultFleetCount() < hubFleets.size()) {
				purpose = 8;
				maxClass = getAssaultFleetMaxSize();
			}
			else {
				continue;
			}
			final AtomicLong points =
					new AtomicLong(BUILD_POINTS * getFleetScale(hub));
			final List<FleetMember> members = new ArrayList<FleetMember>();
			tryObtainMultiple(warship, maxClass, members, composition, hub);
			// Only a guard in the hub's own system is filled in place: parked members move into it
			// and new hulls are built straight into it. A guard elsewhere, or none, sends the
			// members off as a new fleet.
			if (purpose == 4 && guard != null
					&& guard.getSolarModel() == solarModel) {
				for (FleetMember member : members) {
					member.setFleet(guard);
				}
				tryBuildMultiple(warship, maxClass, guard, composition,
						BUILD_POINTS_SCALAR, points);
			}
			else {
				tryBuildMultiple(warship, maxClass, members, composition,
						BUILD_POINTS_SCALAR, points);
				launchFleet(hub, members, purpose, purpose == 8 ? getAssaultFleetName(
						hub, solarModel) : getFleetName(warship.getType() + " Guard",
						solarModel));
			}
		}
	}

	private int getAssaultFleetCount() {
		int count = 0;
		for (Fleet fleet : faction.getFleets()) {
			if (isFleetPurpose(fleet, 8)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A new military fleet of the members, parked or new, beside the hub, taken over as any other.
	 */
	private void launchFleet(Fleet hub, List<FleetMember> members, int purpose,
			String name) {
		// If nothing was obtained or built, no fleet is made.
		if (members.isEmpty()) {
			return;
		}
		final Fleet fleet =
				new Fleet(new FleetDescriptor(context.getUIDManager()
						.obtainFleetUID(), name));
		fleet.init(context);
		for (FleetMember member : members) {
			// Members with no fleet yet were just built and need recover; parked members already
			// had a fleet.
			final boolean built = member.getFleet() == null;
			member.setFleet(fleet);
			if (built) {
				member.recover();
			}
		}
		fleet.setDesignation(Designation.Military);
		fleet.putAIIntegerValue(100, purpose);
		// Key 109 holds the hub's system, so an assault fleet arriving back there orbits instead
		// of assaulting.
		fleet.putAIStringValue(109, hub.getSolarModel().getUID());
		fleet.spawnFrom(hub, faction);
		// Taken over like any loaded fleet, so it gets the same ticks, jump handling and reset by
		// purpose.
		establishControl(fleet);
	}

	/**
	 * Settles our tribute demands on the player, paid in full or past their deadline. A major
	 * faction at peace with the player and not allied to it, that has seen it, dislikes it below
	 * -20 (where trade is withdrawn) and has at least twice its threat, then demands tribute when
	 * none is open.
	 */
	protected void checkTribute(long timeInMillans) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		if (playerFaction == null || faction.isDestroyed()) {
			return;
		}
		final FactionRelation relationToPlayer =
				faction.getRelationTo(playerFaction);
		boolean open = false;
		// Every tribute demand we hold on the player is visited, so a paid one and an expired one
		// can both be closed in the same call.
		for (FactionDemand demand : playerFaction.getFactionDemands(faction)) {
			if (!(demand.getModel() instanceof TributeFactionDemandModel)) {
				continue;
			}
			// Payment is tested before the deadline, so a demand found filled is treated as paid
			// even when its deadline has passed.
			if (((TributeFactionDemandModel) demand.getModel()).isFilled()) {
				playerFaction.removeDemand(demand);
				relationToPlayer.shrinkOpinionModifier(
						OpinionModifierTrigger.Tribute, TRIBUTE_OPINION);
			}
			else if (timeInMillans > demand.getDeadlineMillans()) {
				playerFaction.removeDemand(demand);
				relationToPlayer.incrementOpinionModifier(
						OpinionModifierTrigger.Tribute, -TRIBUTE_OPINION);
				playerFaction.addMessage(new Message(timeInMillans, faction,
						"Tribute not delivered", faction.getFullName(true)
								+ " " + faction.getPresentTense()
								+ " displeased that no tribute came.", false));
			}
			else {
				open = true;
			}
		}
		// A new demand is raised only when none remained open, so this never adds a second open
		// tribute demand. Example: opinion -25 and threat 300 against the player's 150 qualify;
		// opinion -20 or threat 299 do not.
		if (!open && faction.getGroup().isMajorFaction()
				&& relationToPlayer.isSeen() && !relationToPlayer.isHostile()
				&& !relationToPlayer.isAllied()
				&& relationToPlayer.getOpinion() < -20
				&& faction.getThreat() >= 2 * playerFaction.getThreat()) {
			playerFaction.addDemand(new FactionDemand(context, 0,
					timeInMillans, timeInMillans + TRIBUTE_DEADLINE_MILLANS,
					faction, new TributeFactionDemandModel(TRIBUTE_DRAMS,
							BigInteger.ZERO), null, null));
			playerFaction.addMessage(new Message(timeInMillans, faction,
					"Tribute demanded", faction.getFullName(true) + " "
							+ faction.getPresentTense() + " demanding tribute worth "
							+ TRIBUTE_DRAMS + " drams within the year.", true));
		}
	}

	/**
	 * Resolves bills past their deadline and keeps three open.
	 */
	protected void runLegislation(long timeInMillans) {
		checkPendingLegislation(timeInMillans);
		// Expired bills are resolved first, so the same call can refill up to three open slots,
		// each closing at the current time plus 1,073,741,824.
		addPendingLegislation(timeInMillans, timeInMillans
				+ LEGISLATION_DEADLINE_MILLANS, PENDING_LEGISLATION_COUNT);
	}

	/**
	 * Arms a base with mounts of count weapons of individualPoints each, cycling through the
	 * weapon kinds, until its hardpoint count or volume limit is reached.
	 */
	protected MountingList createBaseMountingList(
			LightweightBaseFleetMember base, int count, int individualPoints) {
		final MountingList mountings = new MountingList();
		final EmplacementType[] types = EmplacementType.values();
		int i = 0;
		// i % types.length cycles the emplacement kinds: with three kinds, mountings go 0, 1, 2, 0
		// and on until tryAddMounting reports no room. If the first add fails, the list stays
		// empty.
		while (tryAddMounting(mountings, types[i % types.length], count,
				individualPoints, base.getHardpointVolumeLimit(),
				base.getHardpointCountLimit())) {
			i++;
		}
		return mountings;
	}

	/**
	 * The fleet kind followed by the system it is named for, if any.
	 */
	protected static String getFleetName(String kind, SolarModel solarModel) {
		// Example: kind "Warship Guard" in a system named Vega gives "Warship Guard (Vega)"; with
		// no system the kind alone is returned.
		return solarModel == null ? kind : kind + " (" + solarModel.getName()
				+ ")";
	}

	/**
	 * AI fleets jump by any route.
	 */
	@Override
	public String getRouteConstraint(Fleet fleet) {
		return null;
	}

	/**
	 * AI factions do not track munitions.
	 */
	@Override
	public MunitionModel getMunitionModel() {
		return MUNITION_MODEL;
	}

	@Override
	protected String getNewFactionName(Government government) {
		return nameFactory.getFactionName(government);
	}

}
