/*
 * Models a fleet as a solar object whose state is worked out from game time. Its position comes
 * either from a list of motion segments or from an orbiting configuration. updatePosition
 * recomputes the position on demand, and while intercepting it plans short pursuit legs toward the
 * target. Tasks change through setTask, taskEnded and taskChained under the shared BigLock. The
 * task manager calls back at planned arrivals and once a game day for upkeep. Inhabitants are kept
 * in per-age arrays under their own monitor, and freight capacity and limits are recomputed from
 * the members and the faction. A save is restored through setRecoveredState followed by recover.
 */
package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.AgentLink;
import diaspora.agent.AgentLinkPanel;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.ActiveAI;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAIContextViewPanel;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.Volume;
import diaspora.game.GameState;
import diaspora.game.RecoveryYellowPages;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.LabelProperties;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.AbstractFleetTask;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.RecoverableJumpTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;
import diaspora.solar.object.fleet.task.StopTask;
import diaspora.time.DiasporaClock;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.ToLongFunction;

import javax.swing.SwingUtilities;

/**
 * A group of fleet members that moves together in a solar system. It follows its task over game
 * time: along a plan of motion segments, in an orbit, or in pursuit of the fleet it intercepts. It
 * carries freight, inhabitants, replenishments and spares, belongs to a faction and may be managed
 * by an agent.
 */
public class Fleet extends SolarObject implements GalacticObject {

	/** The distance within which two fleets meet: one million kilometres. */
	public static final double RANGE = SolarScale.metresToPixels(1.0e9);

	/** Set on a fleet that should not alert the player of hostiles in its system. */
	public static final int FLAG_NoHostileAlert = 1;

	/** One bucket of inhabitants per year of age. */
	public static final int AGE_BUCKETS = 256;

	/**
	 * A game day is 2^24 (16,777,216) millans. Daily ticks are scheduled on it, and
	 * getAcceleration converts seconds with it.
	 */
	private static final long DAY_MILLANS = 1L << 24;

	/** On-screen size of the fleet marker, in pixels. */
	private static final double MARKER_SIZE = 6.0;

	/**
	 * An arrowhead pointing along +x in unit coordinates. drawSelf scales it by MARKER_SIZE over
	 * the zoom, and the positional transform turns it to the heading.
	 */
	private static final GeneralPath MARKER = new GeneralPath();
	static {
		MARKER.moveTo(1.0, 0.0);
		MARKER.lineTo(-0.7, 0.6);
		MARKER.lineTo(-0.4, 0.0);
		MARKER.lineTo(-0.7, -0.6);
		MARKER.closePath();
	}

	/** A callback for orders that need no report. */
	private static final FleetTaskCallback NO_CALLBACK = new FleetTaskCallback() {
		public void taskComplete(FleetTask task) {
		}

		public void taskFailed(FleetTask task) {
		}

		public void taskInterrupted(FleetTask interrupter) {
		}

		// With no behaviour, tasks given this callback report to nobody.
		public Behaviour getBehaviour() {
			return null;
		}

		public void recover(FleetTask task) {
		}
	};

	/**
	 * Copy-on-write, so members can join or leave while the many unlocked loops below iterate the
	 * list.
	 */
	private final List<FleetMember> constituents = new CopyOnWriteArrayList<FleetMember>();
	private final List<InhabitantsView> inhabitantsViews = new CopyOnWriteArrayList<InhabitantsView>();
	/**
	 * Scratch values for the AI, keyed by int. Each map is guarded by synchronizing on itself, and
	 * the whole-context getters return copies.
	 */
	private final Map<Integer, Long> aiIntegers = new TreeMap<Integer, Long>();
	private final Map<Integer, String> aiStrings = new TreeMap<Integer, String>();
	private final FreightStore freightStore = new FreightStore();
	private final AgentLink agentLink = new AgentLink(this);
	/**
	 * One reusable record that updatePosition and planPursuit fill under this fleet's monitor.
	 * getPlannedPosition uses its own record and leaves this one untouched.
	 */
	private final NavigationalConfiguration navigation = new NavigationalConfiguration();

	private Faction faction;
	private Designation designation;
	private FleetTask task;
	private ActiveAI activeAI;
	private Fleet intercepting;
	private Planet linkedPlanet;
	private int flags = 0;
	private String freightStoreLimitID;
	/**
	 * Guards males and females. setInhabitants swaps in new arrays instead of filling the old
	 * ones, so a reader holding this lock always sees a matching pair.
	 */
	private final Object inhabitantsLock = new Object();
	/**
	 * Indexed by age in years, 0 to 255.
	 */
	private long[] males = new long[AGE_BUCKETS];
	private long[] females = new long[AGE_BUCKETS];
	private long replenishments = 0;
	private long spares = 0;
	private boolean solarModelMonitored = false;
	private InfoGenerator infoGenerator;

	// Motion: at most one of the plan and the orbit is set at a time.
	private OrbitingConfiguration orbitingConfiguration;
	/**
	 * A raw list of MotionSegment legs. It is only ever replaced as a whole here, so
	 * motionSegmentsComplete can use an identity test to spot a plan that has since been replaced.
	 */
	private LinkedList motionSegments;
	/** Whether the motion segments are a pursuit leg, to be planned again once travelled. */
	private boolean pursuit = false;
	private double speed = 0;
	/**
	 * The latest time a position was worked out. It is reset to Long.MIN_VALUE after a new plan or
	 * orbit, so the next update always counts as newer.
	 */
	private long positionTime = Long.MIN_VALUE;
	/**
	 * Stops init from starting a second daily chain when it runs again, as it does from recover.
	 */
	private boolean dailyTickScheduled = false;

	// Read from a save, until recover puts the fleet back
	private String recoveredSolarModelUID;
	/**
	 * All four are cleared by recover once they have been applied.
	 */
	private LinkedList<MotionSegment> recoveredMotionSegments;
	private RecoverableOrbitingConfiguration recoveredOrbit;
	private RecoverableTask recoveredTask;

	private final Runnable dailyTicker = new Runnable() {
		public void run() {
			dailyTick();
		}

		// Names the owning fleet in the scheduled entry.
		public String toString() {
			return getName() + " daily tick";
		}
	};

	public Fleet(FleetDescriptor descriptor) {
		super(SolarObjectType.Fleet, descriptor.getUID(), descriptor.getName(), 0, 0.0, 32.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Takes the context and starts the daily upkeep of replenishments and spares.
	 */
	@Override
	public void init(DiasporaContext context) {
		super.init(context);
		// Located on the cluster map, the fleet itself is picked, with its command there.
		locateAction = new ToolAction(getIcon("diaspora/icons/dias_arrow_in.png"), "locate " + getName()) {
			public void actionPerformed(ActionEvent evt) {
				Fleet.this.context.getFrameManager().getGalaxyFrame().locateGalactic(Fleet.this);
			}
		};
		if (dailyTickScheduled) {
			return;
		}
		dailyTickScheduled = true;
		final long now = context.getClock().getTimeInMillans();
		// The first tick falls on the next day boundary. If now is 1.5 days, integer division
		// gives 1, so the tick is at the start of day 2. A time exactly on a boundary waits a full
		// day.
		context.getTaskManager().scheduleAbsolute(dailyTicker, (now / DAY_MILLANS + 1) * DAY_MILLANS);
	}

	private static ReentrantLock getLock() {
		// Every lock-taking method here uses this one shared lock, which is reentrant. That lets
		// spawnFrom, while holding it, call setFaction, which takes it again.
		return BigLock.getLock();
	}

	// ------------------------------------------------------------------ static helpers

	/**
	 * Folds an angle into [0, 2π).
	 */
	public static double normalizeAngle(double angle) {
		final double twoPi = Math.PI * 2;
		// % keeps the sign of the dividend, so −π/2 stays −π/2 and is then raised to 3π/2.
		double result = angle % twoPi;
		if (result < 0) {
			result += twoPi;
		}
		// A tiny negative remainder plus 2π can round to exactly 2π. That is folded to 0 to keep
		// the range half-open.
		return result >= twoPi ? 0 : result;
	}

	/**
	 * Ages a population by one year: every bucket moves up one year, the old die off, the women of
	 * child-bearing age give birth. Births are shared equally between the two sexes, and are held
	 * back so that the population stays within the accommodation and the population limit, and the
	 * births within the replenishments and the births limit.
	 *
	 * @return the number born
	 */
	public static long breedInhabitants(long[] males, long[] females, long accommodation, long replenishments,
	                                    long maxBirths, long maxPopulation) {
		// Only the common length is aged, so arrays of different lengths are read only up to the
		// shorter one.
		final int buckets = Math.min(males.length, females.length);
		double fertile = 0;
		// Fertility is counted before ageing, from women aged 18 to 45 as they were at the start
		// of the year.
		for (int age = 18; age <= 45 && age < buckets; age++) {
			fertile += females[age];
		}
		// Working down from the oldest bucket lets each bucket take its younger neighbour's value
		// before that neighbour moves. The people in the last bucket are dropped.
		for (int age = buckets - 1; age > 0; age--) {
			final double survival = getSurvival(age - 1);
			// Rounded to the nearest, halves down: cut off, every small bucket would lose one a
			// year and a seeded population would die out.
			males[age] = (long) Math.ceil(males[age - 1] * survival - 0.5);
			// A bucket of 1 at 0.998 gives ceil(0.498) = 1 and survives. A bucket of 3 at 0.5
			// gives ceil(1.0) = 1, so halves round down.
			females[age] = (long) Math.ceil(females[age - 1] * survival - 0.5);
		}
		// Bucket 0 is left out: its old newborns have just moved to age 1, and its slot is about
		// to take this year's births.
		long population = 0;
		for (int age = 1; age < buckets; age++) {
			population += males[age] + females[age];
		}
		// Births are 9% of the fertile count, cut to a whole number: 1000 fertile women give 90
		// before the caps.
		long births = (long) (fertile * 0.09);
		// The room is the lower of accommodation and the population cap, minus the present
		// population, and never below zero. A room of 100 with 80 people leaves 20.
		births = Math.min(births, Math.max(0, Math.min(accommodation, maxPopulation) - population));
		// Each birth needs a replenishment, and the births cap is applied the same way.
		// Replenishments are not used up here.
		births = Math.min(births, Math.min(replenishments, maxBirths));
		// An odd count gives the extra child to females: 7 births make 3 males and 4 females.
		males[0] = births / 2;
		females[0] = births - males[0];
		return births;
	}

	/** The share of a bucket that lives to the next year. */
	private static double getSurvival(int age) {
		if (age < 60) {
			return 0.998;
		}
		if (age < 80) {
			return 0.97;
		}
		if (age < 100) {
			return 0.8;
		}
		return 0.5;
	}

	// ------------------------------------------------------------------ identity and ownership

	public Faction getFaction() {
		return faction;
	}

	/**
	 * Moves the fleet from its faction to another; the members learn the new faction's knowledge.
	 */
	public void setFaction(Faction faction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Faction old = this.faction;
			// Setting the same faction returns early, so no faction is told and no info update
			// fires.
			if (old == faction) {
				return;
			}
			// The field changes before the old faction is told, so removeFleet already sees the
			// fleet as moved.
			this.faction = faction;
			if (old != null) {
				old.removeFleet(this, solarModel);
			}
			if (faction != null) {
				faction.addFleet(this);
				for (FleetMember member : constituents) {
					member.updateFactionKnowledge(faction);
				}
			}
			// Limits are looked up by id in the new faction. A faction without that id leaves the
			// store with null limits.
			updateFreightStoreLimits();
		} finally {
			lock.unlock();
		}
		// Fired after the lock is released. The update itself runs later on the Swing thread.
		fireInfoUpdated();
	}

	public Designation getDesignation() {
		return designation;
	}

	public void setDesignation(Designation designation) {
		this.designation = designation;
	}

	/**
	 * Tells the faction when the fleet moves from one system to another.
	 */
	@Override
	public void setSolarModel(SolarModel solarModel) {
		final SolarModel old = this.solarModel;
		super.setSolarModel(solarModel);
		// Whenever the fleet changes system, a link to a planet elsewhere is dropped and the
		// planet is told.
		if (linkedPlanet != null && linkedPlanet.getSolarModel() != solarModel) {
			linkedPlanet.removeLinkedFleet(this);
			linkedPlanet = null;
		}
		// Setting the same model again reports nothing. A move between two systems reports a leave
		// and then an arrival.
		if (old != solarModel && faction != null) {
			if (old != null) {
				faction.fleetLeft(this, old);
			}
			if (solarModel != null) {
				faction.fleetArrived(this, solarModel);
			}
		}
	}

	/**
	 * Takes the place of another fleet for a new faction: the same system and the same orbit or
	 * position.
	 */
	public void spawnFrom(Fleet fleet, Faction faction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final long time = context.getClock().getTimeInMillans();
			// The source's position is brought up to now, so the copied coordinates and angle are
			// current rather than cached from an earlier draw.
			fleet.updatePosition(time);
			setLocation(fleet.getX(), fleet.getY());
			setAngle(fleet.getAngle());
			final SolarModel model = fleet.getSolarModel();
			setFaction(faction);
			if (model != null) {
				model.addSolarObject(this);
			}
			final OrbitingConfiguration orbit = fleet.getOrbitingConfiguration();
			if (orbit != null) {
				// A copy, so the two fleets never share one orbit object or its drawing buffer. A
				// plain motion plan is not copied.
				setOrbitingConfiguration(orbit.copy());
			}
		} finally {
			lock.unlock();
		}
	}

	// ------------------------------------------------------------------ members

	/**
	 * A copy of the members, which the caller may reorder.
	 */
	public List<FleetMember> getConstituents() {
		return new ArrayList<FleetMember>(constituents);
	}

	public int getNumberOfMembers() {
		return constituents.size();
	}

	/**
	 * Called by a member joining the fleet.
	 */
	public void addConstituent(FleetMember member) {
		// Adding a member that is already present does nothing, so a repeated join neither
		// duplicates it nor refires updates.
		if (!constituents.contains(member)) {
			constituents.add(member);
			if (faction != null) {
				member.updateFactionKnowledge(faction);
			}
			updateFleetDocked();
		}
	}

	/**
	 * Called by a member leaving the fleet or destroyed; a fleet left without members is destroyed.
	 */
	public void removeConstituent(FleetMember member) {
		if (constituents.remove(member)) {
			updateFleetDocked();
			// The isDestroyed test stops a fleet that is already breaking up from being destroyed
			// again when its last member leaves.
			if (constituents.isEmpty() && !isDestroyed()) {
				destroy();
			}
		}
	}

	/**
	 * Called when members dock or undock: the cargo capacity is worked out again.
	 */
	public void updateFleetDocked() {
		updateFreightCapacity();
		fireInfoUpdated();
	}

	/** The summed volume of the members. */
	public long getVolume() {
		// In every sum below, destroyed members count for nothing.
		return sumOverMembers(FleetMember::getVolume);
	}

	/** The summed threat of the members. */
	public double getThreat() {
		double threat = 0;
		for (FleetMember member : constituents) {
			if (!member.isDestroyed()) {
				threat += member.getThreatValue();
			}
		}
		return threat;
	}

	public long getTotalAccommodation() {
		return sumOverMembers(FleetMember::getInhabitantCapacity);
	}

	public long getTotalMaintenance() {
		return sumOverMembers(FleetMember::getMaintenance);
	}

	private long sumOverMembers(ToLongFunction<FleetMember> value) {
		long sum = 0;
		for (FleetMember member : constituents) {
			if (!member.isDestroyed()) {
				sum += value.applyAsLong(member);
			}
		}
		return sum;
	}

	/** Whether every member can move; a fleet without members cannot. */
	public boolean isMobile() {
		// An empty fleet also counts as unable to jump or accelerate, since those checks begin
		// here.
		if (constituents.isEmpty()) {
			return false;
		}
		for (FleetMember member : constituents) {
			if (!member.isMobile()) {
				return false;
			}
		}
		return true;
	}

	/** Whether any member holds sovereignty, as a base does. */
	public boolean isSovereign() {
		for (FleetMember member : constituents) {
			if (!member.isDestroyed() && member.isSovereign()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the fleet can leave its system: it is mobile and has a jump drive. */
	public boolean isJumpCapable() {
		if (!isMobile()) {
			return false;
		}
		for (FleetMember member : constituents) {
			// isMobile has already checked every member, destroyed ones included. Here only living
			// members must have a range above zero.
			if (!member.isDestroyed() && member.getJumpDriveRange() <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The jump range of the member with the shortest, in parsecs; zero without members.
	 */
	public double getJumpDriveRange() {
		double range = Double.MAX_VALUE;
		for (FleetMember member : constituents) {
			if (!member.isDestroyed()) {
				range = Math.min(range, member.getJumpDriveRange());
			}
		}
		// MAX_VALUE means no living member was seen, and it becomes 0. Ranges of 3 and 5 give 3.
		return range == Double.MAX_VALUE ? 0 : range;
	}

	/**
	 * Leaves behind, destroyed, the members that cannot jump with the rest.
	 */
	public void sacrificeForJump() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			List<FleetMember> jumping = new ArrayList<FleetMember>();
			List<FleetMember> staying = new ArrayList<FleetMember>();
			for (FleetMember member : constituents) {
				if (member.isMobile() && member.getJumpDriveRange() > 0) {
					jumping.add(member);
				} else {
					staying.add(member);
				}
			}
			// If no member can jump, nothing is destroyed, so a wholly immobile fleet stays
			// intact.
			if (jumping.isEmpty()) {
				return;
			}
			for (FleetMember member : staying) {
				member.destroy();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The acceleration of the slowest member, turned from metres per second squared into solar
	 * units per millan squared as motion plans take it; zero if the fleet cannot move.
	 */
	public double getAcceleration() {
		if (!isMobile()) {
			return 0;
		}
		double acceleration = Double.MAX_VALUE;
		for (FleetMember member : constituents) {
			if (!member.isDestroyed()) {
				acceleration = Math.min(acceleration, member.getAcceleration());
			}
		}
		// 86400 seconds over 2^24 millans is about 0.00515 seconds per millan. An acceleration per
		// second squared is multiplied by the square of that.
		final double secondsPerMillan = 86400.0 / DAY_MILLANS;
		// For example, 10 m/s² is 1e-6 units/s², and times 0.00515² that is about 2.65e-11 units
		// per millan squared.
		return acceleration == Double.MAX_VALUE ? 0 : SolarScale.metresToPixels(acceleration) * secondsPerMillan * secondsPerMillan;
	}

	/**
	 * The UID of the object the fleet's base stands at: the linked planet, or what an immobile fleet
	 * orbits; null for a mobile fleet.
	 */
	public String getBaseObjectUID() {
		// A mobile fleet never has a base object, even when it is linked to a planet.
		if (isMobile()) {
			return null;
		}
		if (linkedPlanet != null) {
			return linkedPlanet.getUID();
		}
		final SolarObject orbiting = getOrbiting();
		return orbiting == null ? null : orbiting.getUID();
	}

	/**
	 * Whether the fleet has a base under construction at the object.
	 */
	public boolean hasActiveBuildTask(SolarObject solarObject) {
		// Uids are compared, so a fleet with no base object (a null uid) never matches.
		if (isDestroyed() || solarObject == null || !solarObject.getUID().equals(getBaseObjectUID())) {
			return false;
		}
		for (FleetMember member : constituents) {
			// Any living extensible member whose construction is not suspended counts as building.
			if (!member.isDestroyed() && member.isExtensible() && !member.isConstructionSuspended()) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ freight and people

	/**
	 * The fleet's cargo hold; its capacity is that of the members' cargo bays.
	 */
	public FreightStore getFreightStore() {
		// Capacity is recomputed on every fetch, so a change in a member's cargo capacity shows up
		// even without a dock event.
		updateFreightCapacity();
		return freightStore;
	}

	private void updateFreightCapacity() {
		long capacity = 0;
		for (FleetMember member : constituents) {
			if (!member.isDestroyed()) {
				capacity += member.getCargoCapacity();
			}
		}
		// setCapacity is called only when the total has changed.
		if (capacity != freightStore.getCapacity()) {
			freightStore.setCapacity(capacity);
		}
	}

	/**
	 * Chooses the faction's named cargo limits, such as "Seed", for the fleet's store.
	 */
	public void setFreightStoreLimitID(String freightStoreLimitID) {
		this.freightStoreLimitID = freightStoreLimitID;
		updateFreightStoreLimits();
	}

	public String getFreightStoreLimitID() {
		return freightStoreLimitID;
	}

	private void updateFreightStoreLimits() {
		FreightStoreLimits limits = null;
		if (faction != null && freightStoreLimitID != null) {
			// An unknown id gives null limits, the same as having no faction or no id.
			limits = faction.getFreightStoreLimits().get(freightStoreLimitID);
		}
		freightStore.setLimits(limits);
	}

	/**
	 * Whether this fleet holds freight beyond its export thresholds that the other fleet would
	 * import.
	 */
	public boolean hasExportsTo(Fleet fleet) {
		for (FreightType type : FreightType.values()) {
			if (getExportVolume(fleet, type) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as {@link #hasExportsTo(Fleet)}, for the given types only.
	 */
	public boolean hasExportsTo(Fleet fleet, FreightTypeSet types) {
		for (FreightType type : types) {
			if (getExportVolume(fleet, type) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The volume of a type this fleet would hand to the other: what it holds beyond its export
	 * threshold (all of it where it sets none), up to what the other lacks of its import threshold
	 * and can store.
	 */
	public long getExportVolume(Fleet fleet, FreightType type) {
		final FreightStoreLimits ours = freightStore.getLimits();
		// Fetching the target's store also refreshes its capacity before it is read below.
		final FreightStoreLimits theirs = fleet.getFreightStore().getLimits();
		// Nothing moves unless the target has limits and an import threshold for this type.
		if (theirs == null) {
			return 0;
		}
		final Integer exportThreshold = ours == null ? null : ours.getBPExportThreshold(type);
		final Integer importThreshold = theirs.getBPImportThreshold(type);
		if (importThreshold == null) {
			return 0;
		}
		// Thresholds are in hundredths of a percent of capacity, so 2500 means 25%. A load of 600
		// in a capacity of 1000 with an export threshold of 2500 leaves a surplus of 350. Without
		// our own threshold the whole load counts as surplus.
		final long surplus = freightStore.getLoad(type) - (exportThreshold == null ? 0 : (long) (freightStore.getCapacity() * (exportThreshold / 10000d)));
		final FreightStore store = fleet.getFreightStore();
		// A target capacity of 800 at threshold 5000 wants 400. Holding 100 of it leaves a
		// shortfall of 300.
		final long shortfall = (long) (store.getCapacity() * (importThreshold / 10000d)) - store.getLoad(type);
		// The smallest of surplus, shortfall and free room wins, with zero as the floor. With the
		// figures above and 500 free, 300 moves.
		return Math.max(0, Math.min(surplus, Math.min(shortfall, store.getAvailableCapacity(type))));
	}

	/**
	 * Whether this fleet's faction owes tribute to the other fleet's faction.
	 */
	public boolean hasTributeFor(Fleet fleet) {
		return !getTributeDemands(fleet).isEmpty();
	}

	/**
	 * The unfilled tribute demands the other fleet's faction has made of this fleet's faction.
	 */
	public List<TributeFactionDemandModel> getTributeDemands(Fleet fleet) {
		final List<TributeFactionDemandModel> tributes = new LinkedList<TributeFactionDemandModel>();
		final Faction creditor = fleet.getFaction();
		// No demands are gathered when either fleet has no faction, or when both belong to the
		// same faction.
		if (faction != null && creditor != null && creditor != faction) {
			for (FactionDemand demand : faction.getFactionDemands(creditor)) {
				if (demand.getModel() instanceof TributeFactionDemandModel) {
					final TributeFactionDemandModel model = (TributeFactionDemandModel) demand.getModel();
					if (!model.isFilled()) {
						tributes.add(model);
					}
				}
			}
		}
		return tributes;
	}

	/**
	 * Pays what is owed to the other fleet's faction from this fleet's faction's treasury, as far as
	 * it goes.
	 *
	 * @return the drams paid
	 */
	public BigInteger deliverTribute(Fleet fleet) {
		BigInteger paid = BigInteger.ZERO;
		// The loop body runs only when both factions exist, because getTributeDemands returns an
		// empty list otherwise.
		for (TributeFactionDemandModel model : getTributeDemands(fleet)) {
			final BigInteger owed = model.getRequiredDrams().subtract(model.getDeliveredDrams());
			// Payment is the lower of the debt and the treasury, never negative. With 500 owed and
			// 300 drams, 300 is paid, and any later demands in the list find the treasury empty.
			final BigInteger payment = owed.min(faction.getDrams()).max(BigInteger.ZERO);
			if (payment.signum() > 0) {
				faction.setDrams(faction.getDrams().subtract(payment));
				// The creditor faction gains exactly what the debtor loses.
				fleet.getFaction().setDrams(fleet.getFaction().getDrams().add(payment));
				model.addDelivered(payment);
				paid = paid.add(payment);
			}
		}
		return paid;
	}

	/** The males of each age, a copy. */
	public long[] getMales() {
		synchronized (inhabitantsLock) {
			// A clone, so callers can change the result without touching the fleet.
			return males.clone();
		}
	}

	/** The females of each age, a copy. */
	public long[] getFemales() {
		synchronized (inhabitantsLock) {
			return females.clone();
		}
	}

	public long getTotalInhabitants() {
		long total = 0;
		synchronized (inhabitantsLock) {
			for (int age = 0; age < AGE_BUCKETS; age++) {
				total += males[age] + females[age];
			}
		}
		return total;
	}

	public void setInhabitants(long[] males, long[] females) {
		synchronized (inhabitantsLock) {
			// New arrays of exactly AGE_BUCKETS: longer input is cut and shorter input is padded
			// with zeros. The caller's arrays are copied, never kept.
			this.males = new long[AGE_BUCKETS];
			this.females = new long[AGE_BUCKETS];
			System.arraycopy(males, 0, this.males, 0, Math.min(AGE_BUCKETS, males.length));
			System.arraycopy(females, 0, this.females, 0, Math.min(AGE_BUCKETS, females.length));
		}
		// Views are told after the monitor is released.
		fireInhabitantsUpdated();
	}

	/**
	 * The yearly ageing and births of the inhabitants, within the accommodation and while there
	 * are replenishments and spares.
	 */
	public void breedInhabitants() {
		final long accommodation = getTotalAccommodation();
		synchronized (inhabitantsLock) {
			// The only caps are accommodation and replenishments. The returned birth count is not
			// used.
			breedInhabitants(males, females, accommodation, replenishments, Long.MAX_VALUE, Long.MAX_VALUE);
		}
		// A rendezvous task is told of every breeding tick.
		if (task instanceof RendezvousTask) {
			((RendezvousTask) task).inhabitantTick();
		}
		fireInhabitantsUpdated();
	}

	/**
	 * Moves inhabitants of every age to another fleet, as far as its accommodation allows.
	 *
	 * @return the number moved
	 */
	public long transferInhabitants(Fleet fleet) {
		if (fleet == this) {
			// Moving people to the same fleet returns 0 without any change.
			return 0;
		}
		// The room can be negative when the target is over capacity, and then the loop does not
		// run.
		long room = fleet.getTotalAccommodation() - fleet.getTotalInhabitants();
		long moved = 0;
		// Copies of the target's arrays are filled here and written back whole by setInhabitants,
		// outside this fleet's monitor.
		final long[] theirMales = fleet.getMales();
		final long[] theirFemales = fleet.getFemales();
		synchronized (inhabitantsLock) {
			// Youngest first, and males before females within each age. A room of 5 with 3 males
			// and 4 females aged 0 moves the 3 males and 2 females.
			for (int age = 0; age < AGE_BUCKETS && room > 0; age++) {
				final long m = Math.min(males[age], room);
				room -= m;
				final long f = Math.min(females[age], room);
				room -= f;
				males[age] -= m;
				females[age] -= f;
				theirMales[age] += m;
				theirFemales[age] += f;
				moved += m + f;
			}
		}
		fleet.setInhabitants(theirMales, theirFemales);
		fireInhabitantsUpdated();
		return moved;
	}

	public long getReplenishments() {
		return replenishments;
	}

	public void setReplenishments(long replenishments) {
		this.replenishments = replenishments;
	}

	public long getSpares() {
		return spares;
	}

	public void setSpares(long spares) {
		this.spares = spares;
	}

	/** The days the replenishments last at one unit per inhabitant a day. */
	public long getReplenishmentsDays() {
		final long inhabitants = getTotalInhabitants();
		// With nobody aboard, the raw count is returned instead of dividing by zero. 1000 units
		// for 300 people last 3 days.
		return inhabitants <= 0 ? replenishments : replenishments / inhabitants;
	}

	/** The days the spares last at the members' daily maintenance. */
	public long getSparesDays() {
		final long maintenance = getTotalMaintenance();
		// With no maintenance due, the raw spares count is returned. Otherwise whole days are
		// counted, rounded down.
		return maintenance <= 0 ? spares : spares / maintenance;
	}

	/**
	 * Draws a day's replenishments and spares, spares short taken from the spare parts in the hold; a
	 * shortfall of spares is felt by every member.
	 */
	private void dailyTick() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed fleet returns without rescheduling, which ends the daily chain.
			if (isDestroyed()) {
				return;
			}
			// Each inhabitant uses one unit a day, and the total never falls below zero.
			replenishments = Math.max(0, replenishments - getTotalInhabitants());
			final long maintenance = getTotalMaintenance();
			if (maintenance > spares) {
				// Spare parts in the hold make up the shortfall, an SCU for 2048 of maintenance.
				final long parts = Math.min(freightStore.getLoad(FreightType.SUPPLIES_SPARE_PARTS), (maintenance - spares + 2047) / 2048);
				// The parts needed are rounded up. A shortfall of 3000 needs (3000+2047)/2048 = 2
				// parts, which add 4096, but no more than the hold carries.
				freightStore.remove(FreightType.SUPPLIES_SPARE_PARTS, parts);
				spares += parts * 2048;
			}
			if (maintenance > spares) {
				// The severity is the share of maintenance left uncovered. Maintenance of 100 with
				// 40 spares gives 0.6.
				final double severity = (double) (maintenance - spares) / maintenance;
				spares = 0;
				// getConstituents returns a copy, so members can leave during the loop.
				for (FleetMember member : getConstituents()) {
					member.sparesShortfall(severity);
				}
			} else {
				spares -= maintenance;
			}
			// Rescheduled one day from now while the lock is still held.
			context.getTaskManager().scheduleAbsolute(dailyTicker, context.getClock().getTimeInMillans() + DAY_MILLANS);
		} finally {
			lock.unlock();
		}
	}

	public void addInhabitantsView(InhabitantsView view) {
		inhabitantsViews.add(view);
	}

	public void removeInhabitantsView(InhabitantsView view) {
		inhabitantsViews.remove(view);
	}

	private void fireInhabitantsUpdated() {
		for (InhabitantsView view : inhabitantsViews) {
			view.update();
		}
	}

	// ------------------------------------------------------------------ AI and flags

	public Long getAIIntegerValue(int key) {
		synchronized (aiIntegers) {
			return aiIntegers.get(key);
		}
	}

	public long getAIIntegerValue(int key, long defaultValue) {
		final Long value = getAIIntegerValue(key);
		// Gives the stored value, or the default when the key is absent.
		return value == null ? defaultValue : value;
	}

	public void putAIIntegerValue(int key, long value) {
		synchronized (aiIntegers) {
			aiIntegers.put(key, value);
		}
	}

	public Long removeAIIntegerValue(int key) {
		synchronized (aiIntegers) {
			return aiIntegers.remove(key);
		}
	}

	/** A copy of the integer AI context. */
	public Map<Integer, Long> getAIIntegerContext() {
		synchronized (aiIntegers) {
			return new TreeMap<Integer, Long>(aiIntegers);
		}
	}

	public String getAIStringValue(int key) {
		synchronized (aiStrings) {
			return aiStrings.get(key);
		}
	}

	public void putAIStringValue(int key, String value) {
		synchronized (aiStrings) {
			aiStrings.put(key, value);
		}
	}

	public String removeAIStringValue(int key) {
		synchronized (aiStrings) {
			return aiStrings.remove(key);
		}
	}

	/** A copy of the string AI context. */
	public Map<Integer, String> getAIStringContext() {
		synchronized (aiStrings) {
			return new TreeMap<Integer, String>(aiStrings);
		}
	}

	public ActiveAI getActiveAI() {
		return activeAI;
	}

	public void setActiveAI(ActiveAI activeAI) {
		this.activeAI = activeAI;
	}

	public boolean isFlag(int flag) {
		// True if any bit of the mask is set.
		return (flags & flag) != 0;
	}

	public void setFlag(int flag) {
		flags |= flag;
	}

	public void resetFlag(int flag) {
		flags &= ~flag;
	}

	public int getFlags() {
		return flags;
	}

	// ------------------------------------------------------------------ agent

	/**
	 * Puts the fleet under the agent, or none.
	 */
	public void setAgent(Agent agent) {
		agentLink.setAgent(agent);
	}

	// ------------------------------------------------------------------ tasks

	public FleetTask getTask() {
		return task;
	}

	/**
	 * Replaces the fleet's task. The old task is disposed and, if another party issued it, its
	 * callback is told it was interrupted; the new task is then started. Null leaves the fleet
	 * without a task.
	 */
	public void setTask(FleetTask task) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final FleetTask old = this.task;
			// Setting the current task again does nothing, so it is not restarted.
			if (old == task) {
				return;
			}
			// The field changes before the old task is disposed, so a taskEnded call from the
			// disposed task finds a different task and is ignored.
			this.task = task;
			if (old != null) {
				old.dispose();
				final FleetTaskCallback oldCallback = getCallback(old);
				// The old issuer hears of an interruption only when a new task replaces the old
				// one and comes from a different callback. Clearing the task to null tells nobody.
				if (task != null && oldCallback != null && oldCallback != getCallback(task)) {
					oldCallback.taskInterrupted(task);
				}
			}
			// this.task is checked again because the interruption callback may already have set
			// another task. A destroyed fleet holds the task without starting it.
			if (task != null && this.task == task && !isDestroyed()) {
				// Tasks plan from the cached position, which is only kept up while the fleet is drawn.
				if (context != null) {
					updatePosition(context.getClock().getTimeInMillans());
				}
				// start runs with the shared lock held.
				task.start();
			}
		} finally {
			lock.unlock();
		}
	}

	private static FleetTaskCallback getCallback(FleetTask task) {
		// A task not derived from AbstractFleetTask has no known callback, so replacing it
		// interrupts nobody.
		return task instanceof AbstractFleetTask ? ((AbstractFleetTask) task).getCallback() : null;
	}

	/**
	 * Called by a task that has ended: the fleet no longer holds it.
	 */
	public void taskEnded(FleetTask task) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A task that ends after being replaced leaves the newer task in place.
			if (this.task == task) {
				this.task = null;
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Called by a task that has ended with a task chained after it, which takes its place.
	 */
	public void taskChained(FleetTask task, FleetTask chainedTask) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The chained task takes over only if the ending task is still current.
			if (this.task == task) {
				this.task = chainedTask;
				if (!isDestroyed()) {
					chainedTask.start();
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A task that leaves the fleet where it is.
	 */
	public FleetTask getIdleTask(FleetTaskCallback callback) {
		return new StopTask(this, context, callback);
	}

	/**
	 * A task that takes the fleet to another system, then runs the chained task there.
	 */
	public FleetTask calculateGeneralJump(SolarModel destination, FleetTask chainedTask, FleetTaskCallback callback) {
		// Built but not set, so the caller decides when it runs. No route constraint is given.
		return new JumpTask(this, context, callback, destination, null, chainedTask);
	}

	/**
	 * Sends the fleet to another system.
	 */
	public void generalJump(SolarModel destination, FleetTaskCallback callback, String routeConstraint) {
		setTask(new JumpTask(this, context, callback, destination, routeConstraint, null));
	}

	/**
	 * Sends the fleet to meet another and carry out the action there.
	 */
	public void rendezvous(Fleet target, RendezvousAction action, FleetTaskCallback callback) {
		setTask(new RendezvousTask(this, context, callback, target, RANGE, action));
	}

	/**
	 * Sends the fleet into orbit about a star, planet or link, jumping first if it is elsewhere.
	 */
	public void orbit(Orbitable orbitable) {
		setTask(getOrbitTask(orbitable, NO_CALLBACK));
	}

	/**
	 * Sends the fleet into a resource field, jumping first if it is elsewhere.
	 */
	public void orbit(OrbitalResourceField field) {
		final FleetTask enter = new EnterAsteroidFieldTask(this, context, NO_CALLBACK, field, null);
		// The field task is built first. It then either runs directly or is chained behind a jump
		// to the field's system.
		if (field.getSolarModel() == solarModel) {
			setTask(enter);
		} else {
			setTask(calculateGeneralJump(field.getSolarModel(), enter, NO_CALLBACK));
		}
	}

	private FleetTask getOrbitTask(Orbitable orbitable, FleetTaskCallback callback) {
		final AbstractFleetTask orbitTask;
		if (orbitable instanceof OrbitableStar) {
			orbitTask = new StarOrbitTask(this, context, callback, (OrbitableStar) orbitable, null);
		} else {
			orbitTask = new RelativeOrbitTask(this, context, callback, orbitable, null);
		}
		// In the same system the orbit task runs directly. Elsewhere it is chained behind a jump
		// that uses the same callback.
		if (orbitable.getSolarModel() == solarModel) {
			return orbitTask;
		}
		return calculateGeneralJump(orbitable.getSolarModel(), orbitTask, callback);
	}

	public Fleet getIntercepting() {
		return intercepting;
	}

	/**
	 * Marks the fleet as closing on another; while its task tracks the target, the fleet steers
	 * toward it.
	 */
	public void setIntercepting(Fleet fleet) {
		// Written without the monitor. updatePosition reads it again on each call.
		intercepting = fleet;
		if (fleet == null) {
			// Clearing the target drops only a pursuit leg and keeps a course that was not one.
			endPursuit();
		} else {
			synchronized (this) {
				// A plan already under way, or one that has ended, gives way to the pursuit.
				pursuit = motionSegments != null;
			}
		}
	}

	/**
	 * Stops intercepting the given fleet, if that is the one being intercepted.
	 */
	public void clearIntercept(Fleet fleet) {
		// Only the named target is cleared, so a stale call about an earlier target leaves the
		// present intercept alone.
		if (intercepting == fleet) {
			intercepting = null;
			endPursuit();
		}
	}

	private void endPursuit() {
		synchronized (this) {
			// A normal course survives. A pursuit leg is dropped, leaving no plan until
			// updatePosition plans again.
			if (pursuit) {
				pursuit = false;
				motionSegments = null;
			}
		}
	}

	// ------------------------------------------------------------------ motion

	public double getSpeed() {
		return speed;
	}

	public OrbitingConfiguration getOrbitingConfiguration() {
		return orbitingConfiguration;
	}

	/**
	 * Puts the fleet into an orbit, ending any motion plan.
	 */
	public void setOrbitingConfiguration(OrbitingConfiguration orbitingConfiguration) {
		synchronized (this) {
			// Both motion fields change together under the monitor, which keeps at most one of
			// plan and orbit set.
			this.motionSegments = null;
			this.pursuit = false;
			this.orbitingConfiguration = orbitingConfiguration;
			this.positionTime = Long.MIN_VALUE;
		}
		if (context != null) {
			// With a context, the position is refreshed at once so x and y match the new orbit.
			updatePosition(context.getClock().getTimeInMillans());
		}
	}

	/**
	 * The object the fleet orbits, or null.
	 */
	public SolarObject getOrbiting() {
		final OrbitingConfiguration orbit = orbitingConfiguration;
		// A relative orbit about something that is not a SolarObject reports null.
		if (orbit instanceof RelativeOrbitingConfiguration) {
			final Orbitable orbitable = ((RelativeOrbitingConfiguration) orbit).getOrbitable();
			return orbitable instanceof SolarObject ? (SolarObject) orbitable : null;
		}
		if (orbit instanceof AbsoluteOrbitingConfiguration) {
			return ((AbsoluteOrbitingConfiguration) orbit).getOrbiting();
		}
		return null;
	}

	public Planet getLinkedPlanet() {
		return linkedPlanet;
	}

	public void setLinkedPlanet(Planet linkedPlanet) {
		this.linkedPlanet = linkedPlanet;
	}

	/**
	 * Sets the fleet on a planned course from the given time, leaving any orbit. When the last
	 * segment has been travelled, the task is told.
	 */
	public void setMotionSegments(final LinkedList motionSegments, long time) {
		synchronized (this) {
			this.orbitingConfiguration = null;
			this.pursuit = false;
			this.motionSegments = motionSegments;
			this.positionTime = Long.MIN_VALUE;
		}
		// Without a context nothing is scheduled, so that plan never reports its arrival.
		if (context == null) {
			return;
		}
		// The arrival time comes from the plan and the given start time. The runnable keeps this
		// exact list, so a later replacement can be recognized.
		final long arrivalTime = MotionPlan.getETA(motionSegments, time);
		context.getTaskManager().scheduleAbsolute(new Runnable() {
			public void run() {
				motionSegmentsComplete(motionSegments, arrivalTime);
			}

			public String toString() {
				return getName() + " arrival";
			}
		}, arrivalTime);
	}

	private void motionSegmentsComplete(LinkedList segments, long arrivalTime) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Identity test: if the plan was replaced or cleared after scheduling, this arrival is
			// ignored.
			if (isDestroyed() || motionSegments != segments) {
				return;
			}
			final long time = context.getClock().getTimeInMillans();
			updatePosition(time);
			final FleetTask current = task;
			if (current != null) {
				// The task is given both the actual time and the planned arrival time.
				current.lastMotionSegmentsComplete(time, arrivalTime);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Halts the fleet where it is now; an orbit is kept.
	 */
	public void stop() {
		if (context != null) {
			// The position is brought up to now before the plan is dropped, so the fleet halts
			// where it is rather than at a stale cached spot.
			updatePosition(context.getClock().getTimeInMillans());
		}
		synchronized (this) {
			// The orbit field is left alone, so an orbiting fleet keeps moving at the next update
			// despite the zero speed.
			motionSegments = null;
			pursuit = false;
			speed = 0;
		}
	}

	/**
	 * Plans a course from the present position to a point, arriving at rest.
	 *
	 * @return the arrival time, or -1 if the fleet cannot move
	 */
	public long moveTo(double targetX, double targetY) {
		// Needs a context, unlike stop, which checks for one.
		final long time = context.getClock().getTimeInMillans();
		updatePosition(time);
		final double acceleration = getAcceleration();
		// The negated test also turns away NaN.
		if (!(acceleration > 0)) {
			return -1;
		}
		final LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
		double fromX = x;
		double fromY = y;
		long departure = time;
		if (speed > 0) {
			// A moving fleet first brakes along its present heading for speed/acceleration
			// millans, rounded up. Speed 10 at acceleration 3 gives 4 millans at −2.5.
			final long braking = (long) Math.ceil(speed / acceleration);
			final MotionSegment segment = new MotionSegment(time, braking, x, y, angle, speed, -speed / braking);
			segments.add(segment);
			final NavigationalConfiguration end = new NavigationalConfiguration();
			// The end of the braking leg becomes the start of the run.
			segment.getNavigationalConfiguration(segment.getEndTime(), end);
			fromX = end.getX();
			fromY = end.getY();
			departure = segment.getEndTime();
		}
		final double dx = targetX - fromX;
		final double dy = targetY - fromY;
		final double distance = Math.sqrt(dx * dx + dy * dy);
		final double bearing = MotionPlan.getBearing(dx, dy);
		// The run is half speeding up and half slowing down, covering d = a·h², so h =
		// ceil(√(d/a)). For d=100 and a=3, h is 6, and the run acceleration is recomputed as
		// 100/36 ≈ 2.78 so the two halves cover exactly d.
		final long half = (long) Math.ceil(Math.sqrt(distance / acceleration));
		if (half > 0 && distance > 0) {
			final double runAcceleration = distance / ((double) half * half);
			segments.add(new MotionSegment(departure, half, fromX, fromY, bearing, 0, runAcceleration));
			// The second half starts at the midpoint at peak speed a·h and slows to rest at the
			// target.
			segments.add(new MotionSegment(departure + half, half, fromX + dx / 2, fromY + dy / 2, bearing,
			                               runAcceleration * half, -runAcceleration));
		} else {
			// A move of zero length or zero time becomes one instant segment at the target.
			segments.add(new MotionSegment(departure, 0, targetX, targetY, bearing, 0, 0));
		}
		// The new plan replaces any orbit or pursuit, and arrival is scheduled from the present
		// time.
		setMotionSegments(segments, time);
		return MotionPlan.getETA(segments, time);
	}

	/**
	 * Whether the fleet steers itself toward the fleet it intercepts.
	 */
	private boolean isTrackingIntercept() {
		final Fleet target = intercepting;
		final FleetTask current = task;
		// The fleet steers only while the target lives in the same system and the task is an
		// InterceptTask that has not switched tracking off.
		return target != null && !target.isDestroyed() && target.getSolarModel() == solarModel
			&& current instanceof InterceptTask && !((InterceptTask) current).overrideInterceptTracking();
	}

	/**
	 * Works out position, speed and heading at the given game time from the motion plan, the orbit
	 * or the pursuit of an intercepted fleet.
	 */
	public void updatePosition(long time) {
		// What is read from the members and the target is read before taking this fleet's monitor,
		// as they take their own locks.
		final boolean tracking = isTrackingIntercept();
		final double acceleration = tracking ? getAcceleration() : 0;
		// getPlannedPosition never plans a pursuit, so two fleets chasing each other do not call
		// into each other without end.
		final Point2D.Double target = tracking ? intercepting.getPlannedPosition(time) : null;
		synchronized (this) {
			// When tracking has lapsed, for example because the target left the system, the
			// pursuit leg is dropped.
			if (!tracking && pursuit) {
				pursuit = false;
				motionSegments = null;
			}
			// A new leg is planned only for a time later than the last update, and only over no
			// plan or a pursuit leg. Repeated draws at one instant do not replan, and a real
			// course is never overridden.
			if (tracking && time > positionTime && (motionSegments == null || pursuit)) {
				planPursuit(time, acceleration, target);
			}
			if (motionSegments != null) {
				MotionPlan.getNavigationalConfiguration(motionSegments, time, navigation);
			} else if (orbitingConfiguration != null) {
				orbitingConfiguration.getNavigationalConfiguration(time, navigation);
			} else {
				// With neither plan nor orbit, x, y and angle keep their old values and only the
				// speed becomes zero.
				navigation.setNullified(true);
			}
			if (!navigation.isNullified()) {
				setLocation(navigation.getX(), navigation.getY());
				setAngle(navigation.getBearing());
				speed = navigation.getSpeed();
			} else {
				speed = 0;
			}
			// positionTime never goes backwards, so an update for an earlier time cannot trigger a
			// replan.
			positionTime = Math.max(positionTime, time);
		}
	}

	/**
	 * Plans the next leg of the pursuit from the present state: straight at the target, speeding up
	 * while there is room to brake and braking when there is not. The leg is planned again at the
	 * next position update.
	 */
	private void planPursuit(long time, double acceleration, Point2D.Double target) {
		// The present state is read from the old plan or orbit first, so the new leg starts where
		// the fleet is and at its current speed.
		if (motionSegments != null) {
			MotionPlan.getNavigationalConfiguration(motionSegments, time, navigation);
		} else if (orbitingConfiguration != null) {
			orbitingConfiguration.getNavigationalConfiguration(time, navigation);
		} else {
			navigation.setNullified(true);
		}
		if (!navigation.isNullified()) {
			setLocation(navigation.getX(), navigation.getY());
			speed = navigation.getSpeed();
		}
		// A pursuit always leaves any orbit.
		orbitingConfiguration = null;
		// Without acceleration, the fleet halts and the pursuit ends.
		if (!(acceleration > 0)) {
			motionSegments = null;
			pursuit = false;
			speed = 0;
			return;
		}
		final double dx = target.x - x;
		final double dy = target.y - y;
		final double distance = Math.sqrt(dx * dx + dy * dy);
		final double bearing = MotionPlan.getBearing(dx, dy);
		// The braking distance is v²/2a: v=6 and a=2 give 9.
		final double brakingDistance = speed * speed / (2 * acceleration);
		final LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
		// Too close to stop, so the fleet brakes to rest over at least one millan. The leg points
		// straight at the target with the present speed, so the heading turns at once.
		if (brakingDistance >= distance) {
			final long duration = Math.max(1, (long) Math.ceil(speed / acceleration));
			segments.add(new MotionSegment(time, duration, x, y, bearing, speed, -speed / duration));
		} else {
			// Otherwise the fleet speeds up for a quarter of √(distance/a), at least one millan.
			// Distance 400 at a=1 gives 20/4 = 5 millans, after which updatePosition plans again.
			final long duration = Math.max(1, (long) Math.ceil(Math.sqrt(distance / acceleration) / 4));
			segments.add(new MotionSegment(time, duration, x, y, bearing, speed, acceleration));
		}
		motionSegments = segments;
		pursuit = true;
	}

	/**
	 * The position at the given time from the present plan or orbit, without planning a pursuit;
	 * the last known position if there is neither.
	 */
	public Point2D.Double getPlannedPosition(long time) {
		final NavigationalConfiguration planned = new NavigationalConfiguration();
		synchronized (this) {
			if (motionSegments != null) {
				MotionPlan.getNavigationalConfiguration(motionSegments, time, planned);
			} else if (orbitingConfiguration != null) {
				orbitingConfiguration.getNavigationalConfiguration(time, planned);
			}
			// No field of this fleet changes here, so another fleet's updatePosition may call
			// this.
			return planned.isNullified() ? new Point2D.Double(x, y) : new Point2D.Double(planned.getX(), planned.getY());
		}
	}

	@Override
	public AffineTransform getPositionalTransform(long time) {
		// The cached state is brought to the given time first, so x, y and angle belong to it.
		updatePosition(time);
		final AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
		transform.rotate(angle);
		return transform;
	}

	// ------------------------------------------------------------------ recovery

	/**
	 * The planned course, a copy; null in orbit, at rest or in pursuit.
	 */
	public synchronized LinkedList<MotionSegment> getMotionSegments() {
		// A pursuit leg counts as no course, since it is replanned on every update.
		return motionSegments == null || pursuit ? null : new LinkedList<MotionSegment>(motionSegments);
	}

	/**
	 * The system, course or orbit and task of a fleet read from a save, kept until recover puts the
	 * fleet back.
	 */
	public void setRecoveredState(String solarModelUID, LinkedList<MotionSegment> motionSegments, RecoverableOrbitingConfiguration orbit,
	                              RecoverableTask task) {
		recoveredSolarModelUID = solarModelUID;
		recoveredMotionSegments = motionSegments;
		recoveredOrbit = orbit;
		recoveredTask = task;
	}

	public String getRecoveredSolarModelUID() {
		return recoveredSolarModelUID;
	}

	public LinkedList<MotionSegment> getRecoveredMotionSegments() {
		return recoveredMotionSegments;
	}

	public RecoverableOrbitingConfiguration getRecoveredOrbitingConfiguration() {
		return recoveredOrbit;
	}

	public RecoverableTask getRecoveredTask() {
		return recoveredTask;
	}

	/**
	 * Puts a fleet read from a save back: it and its members take the context, it rejoins its
	 * system where it was, on its course or in its orbit, and takes up its task. The orbit tasks
	 * reschedule their saved arrival on the saved course; the other tasks start again from here. A
	 * fleet not read from a save is left alone, and one whose system is gone stays outside any.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages yellowPages) {
		final String solarModelUID = recoveredSolarModelUID;
		// Recovery runs once: the uid is cleared at once, so a second call returns here.
		if (solarModelUID == null) {
			return;
		}
		recoveredSolarModelUID = null;
		// init also starts the daily tick, unless it has already done so.
		init(context);
		for (FleetMember member : getConstituents()) {
			member.init(context);
			// Members get the context and are recovered before the fleet rejoins its system.
			member.recover();
		}
		final SolarModel model = yellowPages.getSolarModel(solarModelUID);
		if (model == null) {
			// If the system is missing, the fleet stays outside any model and its saved course,
			// orbit and task are kept but unused.
			return;
		}
		model.addSolarObject(this);
		// A saved orbit wins over a saved course if both are present.
		if (recoveredOrbit != null) {
			setOrbitingConfiguration(recoveredOrbit.recover(model));
		} else if (recoveredMotionSegments != null) {
			final long time = context.getClock().getTimeInMillans();
			setMotionSegments(recoveredMotionSegments, time);
			// setMotionSegments only marks the position stale, so it is brought to now here.
			updatePosition(time);
		}
		final RecoverableTask saved = recoveredTask;
		recoveredMotionSegments = null;
		recoveredOrbit = null;
		recoveredTask = null;
		if (saved == null) {
			return;
		}
		// The callback is looked up from the saved behaviour first, then from the faction
		// controller, then NO_CALLBACK as the fallback, so the task always has a callback.
		FleetTaskCallback callback = saved.getBehaviourUID() == null ? null : yellowPages.getBehaviour(saved.getBehaviourUID());
		if (callback == null && faction != null && faction.getFactionController() != null) {
			callback = faction.getFactionController().getTaskCallback(this, saved);
		}
		if (callback == null) {
			callback = NO_CALLBACK;
		}
		// A jump finds its destination by its own uid; the other tasks run in this system.
		final FleetTask recovered = saved.recover(this, context, saved instanceof RecoverableJumpTask ? null : model, callback, yellowPages, false);
		if (recovered == null) {
			return;
		}
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Set directly, not through setTask, so no old task is disposed and no interruption is
			// reported.
			task = recovered;
			// Orbit and field-entry tasks are assigned without start, so they do not plan again
			// over the restored course or orbit.
			if (!(recovered instanceof RelativeOrbitTask || recovered instanceof StarOrbitTask || recovered instanceof EnterAsteroidFieldTask)) {
				recovered.start();
			}
		} finally {
			lock.unlock();
		}
		// The callback learns of the recovered task after the lock is released.
		callback.recover(recovered);
	}

	// ------------------------------------------------------------------ galaxy

	/**
	 * Called for every fleet of a system when a player fleet arrives in it: a hostile fleet seen
	 * there is reported to the player, unless the player's fleets there ask not to be alerted.
	 */
	public void checkIntrusion(boolean playerMonitored) {
		// If any of these is missing, the check is skipped without a message.
		if (!playerMonitored || isDestroyed() || faction == null || solarModel == null || context == null) {
			return;
		}
		final Faction player = context.getFactionManager().getPlayerFaction();
		if (player == null || faction == player || !faction.isHostileTowards(player)) {
			return;
		}
		boolean alert = false;
		// One player fleet without the no-alert flag is enough to raise the alert. With no player
		// fleets in the system, no alert is sent.
		for (Fleet fleet : solarModel.getPlayerFleets()) {
			if (!fleet.isFlag(FLAG_NoHostileAlert)) {
				alert = true;
			}
		}
		if (alert) {
			player.addMessage(new Message(context.getClock().getTimeInMillans(), faction, "Hostiles detected",
			                              "Hostile fleet " + getName() + " has been detected in " + solarModel.getName() + ".",
			                              this, solarModel, false));
		}
	}

	/**
	 * Told whether the player watches the fleet's system.
	 */
	public void updateSolarModelMonitored(boolean monitored) {
		this.solarModelMonitored = monitored;
	}

	public boolean isSolarModelMonitored() {
		return solarModelMonitored;
	}

	/**
	 * Breaks the fleet up: its task ends, its members are destroyed, and it leaves its system, its
	 * faction and its agent.
	 */
	@Override
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A repeated call returns early, so the teardown below never runs twice.
			if (isDestroyed()) {
				return;
			}
			// The fleet is marked destroyed first, so a removeConstituent reached from a dying
			// member does not call destroy again.
			super.destroy();
			final FleetTask old = task;
			// The field is cleared before dispose, so a taskEnded call from the old task is
			// ignored.
			task = null;
			if (old != null) {
				old.dispose();
			}
			intercepting = null;
			// A copy of the members is walked, since they can leave the list as they are
			// destroyed.
			for (FleetMember member : getConstituents()) {
				member.destroy();
			}
			if (linkedPlanet != null) {
				linkedPlanet.removeLinkedFleet(this);
				linkedPlanet = null;
			}
			agentLink.setAgent(null);
			final SolarModel model = solarModel;
			if (model != null) {
				model.removeSolarObject(this);
			}
			if (faction != null) {
				// The model taken before removal is the one passed to the faction.
				faction.removeFleet(this, model);
			}
		} finally {
			lock.unlock();
		}
		fireInfoUpdated();
	}

	// ------------------------------------------------------------------ user interface

	/**
	 * Whether the player may give the fleet orders.
	 */
	public boolean isPlayerCommandable() {
		return !isDestroyed() && faction != null && faction.isPlayerFaction() && isMobile();
	}

	/**
	 * Lets the player pick the target of an order on the solar canvas: a point to move to, or an
	 * object to orbit, a field to enter or a fleet to join or intercept.
	 */
	public void querySolarCommand(int modifiers) {
		if (!isPlayerCommandable()) {
			return;
		}
		final SolarPointAction moveTo = new SolarPointAction() {
			public String getName() {
				return "move to";
			}

			public boolean isValid() {
				return true;
			}

			public void act(Point2D.Double location, int clicks, DiasporaClock datebase) {
				// The clicked point becomes a MoveToTask.
				setTask(new MoveToTask(Fleet.this, context, NO_CALLBACK, location.x, location.y, 0.0));
			}
		};
		final SolarObjectAction orbit = new SolarObjectAction() {
			public String getName() {
				return "orbit";
			}

			public boolean isValidTarget(int clicks, SolarObject target) {
				return target instanceof Orbitable || target instanceof OrbitalResourceField;
			}

			public List<Object> getParameters(int clicks, SolarObject target) {
				return Collections.emptyList();
			}

			public void act(Point2D.Double location, int clicks, SolarObject target, Object parameter, DiasporaClock datebase) {
				// A resource field is tested first, so a target that is both a field and Orbitable
				// is entered rather than orbited.
				if (target instanceof OrbitalResourceField) {
					orbit((OrbitalResourceField) target);
				} else if (target instanceof Orbitable) {
					orbit((Orbitable) target);
				}
			}
		};
		final SolarObjectAction meet = new SolarObjectAction() {
			public String getName() {
				return "join or intercept";
			}

			public boolean isValidTarget(int clicks, SolarObject target) {
				return target instanceof Fleet && target != Fleet.this && !target.isDestroyed();
			}

			public List<Object> getParameters(int clicks, SolarObject target) {
				return Collections.emptyList();
			}

			public void act(Point2D.Double location, int clicks, SolarObject target, Object parameter, DiasporaClock datebase) {
				final Fleet other = (Fleet) target;
				// A fleet of the same faction is joined; any other is intercepted. Two fleets
				// without a faction count as the same.
				if (other.getFaction() == faction) {
					rendezvous(other, new JoinRendezvousAction(), NO_CALLBACK);
				} else {
					setTask(new InterceptTask(Fleet.this, context, NO_CALLBACK, other, RANGE));
				}
			}
		};
		context.getFrameManager().getSolarFrame().queryAction(this, new String[] {"command " + getName()}, modifiers,
		                                                      new SolarPointAction[] {moveTo},
		                                                      new SolarObjectAction[] {orbit, meet});
	}

	@Override
	public ToolAction[] getSolarActions() {
		return getActions(false);
	}

	/**
	 * Locate and track, and in a started game the command of the solar view or of the cluster map
	 * and the properties.
	 */
	private ToolAction[] getActions(final boolean galactic) {
		final List<ToolAction> actions = new ArrayList<ToolAction>();
		actions.add(locateAction);
		actions.add(trackAction);
		// Outside an active game, only locate and track are offered.
		if (context.getGameStatusManager().getGameState() == GameState.ACTIVE) {
			// On the cluster map the command means a jump, so it also needs a fleet able to jump.
			if (isPlayerCommandable() && (!galactic || isJumpCapable())) {
				actions.add(new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command") {
					public void actionPerformed(ActionEvent ae) {
						if (galactic) {
							queryGalacticCommand(ae.getModifiers());
						} else {
							querySolarCommand(ae.getModifiers());
						}
					}
				});
			}
			actions.addAll(java.util.Arrays.asList(getInfoActions()));
		}
		return actions.toArray(new ToolAction[actions.size()]);
	}

	@Override
	public ToolAction[] getInfoActions() {
		return new ToolAction[] {new ToolAction(getIcon("diaspora/icons/dias_information.png"), "properties") {
			public void actionPerformed(ActionEvent ae) {
				context.getFrameManager().getFleetFrame().showInfo(getInfoGenerator());
			}
		}};
	}

	/**
	 * The actions of the fleet picked on the cluster map, where its command is the jump.
	 */
	public ToolAction[] getGalacticActions() {
		return getActions(true);
	}

	/**
	 * Lets the player pick, on the cluster map, the system the fleet is to jump to.
	 */
	public void queryGalacticCommand(int modifiers) {
		final GalacticObjectAction jump = new GalacticObjectAction() {
			public String getName() {
				return "jump to";
			}

			public boolean isValidTarget(int clicks, GalacticObject target) {
				return target instanceof Volume && ((Volume) target).getSolarModel() != null;
			}

			public List<Object> getParameters(int clicks, GalacticObject target) {
				return null;
			}

			public void act(Point2D.Double location, int clicks, GalacticObject target, Object parameter, DiasporaClock clock) {
				// A general jump with no route constraint.
				generalJump(((Volume) target).getSolarModel(), NO_CALLBACK, null);
			}
		};
		context.getFrameManager().getGalaxyFrame().queryAction(this, new String[] {"jump " + getName()}, modifiers,
		                                                       new GalacticPointAction[0], new GalacticObjectAction[] {jump});
	}

	public String getGalacticPickName() {
		return getName();
	}

	/**
	 * The position of the fleet's system on the cluster map.
	 */
	public AffineTransform getGalacticPositionalTransform() {
		final SolarModel model = solarModel;
		// A fleet outside any system sits at the origin of the cluster map.
		return model == null ? new AffineTransform() : AffineTransform.getTranslateInstance(model.getX(), model.getY());
	}

	public InfoGenerator getInfoGenerator() {
		// Created once and kept. fireInfoUpdated does nothing until this has been called.
		if (infoGenerator == null) {
			infoGenerator = new InfoGenerator() {
				public String getTitle() {
					return "Fleet " + getName();
				}

				// Panels are built afresh on each call, so members added later are shown.
				public List<InfoPanel> getInfoPanels() {
					final List<InfoPanel> panels = new ArrayList<InfoPanel>();
					panels.add(new AgentLinkPanel(context, agentLink));
					panels.add(new InhabitantsViewPanel(new InhabitantsView(Fleet.this)));
					panels.add(new FreightStoreViewPanel(context, faction, getFreightStore()));
					for (FleetMember member : getConstituents()) {
						panels.addAll(member.getInfoPanels());
					}
					if (context.isWizardMode() && faction != null) {
						panels.add(new FactionFleetAIContextViewPanel(context, faction, Fleet.this));
					}
					return panels;
				}
			};
		}
		return infoGenerator;
	}

	private void fireInfoUpdated() {
		final InfoGenerator generator = infoGenerator;
		if (generator != null) {
			// Posted to the Swing event thread, so callers holding the game lock never touch the
			// interface directly.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					generator.fireUpdated();
				}
			});
		}
	}

	@Override
	public boolean isAlwaysVisible() {
		return faction != null && faction.isPlayerFaction();
	}

	@Override
	public String[] getDescription(GameState gameState) {
		// The task is read once so the idle test and the description refer to the same task.
		final FleetTask current = task;
		return new String[] {
			getName(),
			(faction == null ? "" : faction.getName() + " ") + "fleet of " + getNumberOfMembers() + " members",
			current == null ? "idle" : current.getDescription()
		};
	}

	/**
	 * Draws the fleet as a marker of fixed size on screen, in its faction's colour and pointing
	 * along its heading, with its orbit, and records its label.
	 */
	@Override
	public boolean drawSelf(Graphics2D g, long gameTime, long lastDrawnMillis, double magnifyFactor,
	                        Rectangle rectToLayoutWithin, Rectangle clipBounds, FontMetrics metrics,
	                        List<LabelProperties> labels, Rectangle2D.Double bounds) {
		// Records the draw time in the inherited field.
		this.lastDrawnMillis = lastDrawnMillis;
		final AffineTransform origin = g.getTransform();
		final OrbitingConfiguration orbit = orbitingConfiguration;
		// The orbit is drawn only for a selected fleet, in world coordinates, before the fleet's
		// own transform is applied. magnifyFactor serves as the density and clipBounds as the
		// viewport.
		if (orbit != null && selected) {
			orbit.drawSelf(g, gameTime, magnifyFactor, clipBounds, null);
		}
		// This also brings the cached position to gameTime.
		g.transform(getPositionalTransform(gameTime));
		// Dividing by the zoom keeps the marker 6 pixels across on screen: at zoom 2 it is 3 world
		// units.
		final double size = MARKER_SIZE / magnifyFactor;
		final AffineTransform scale = AffineTransform.getScaleInstance(size, size);
		final java.awt.Shape marker = scale.createTransformedShape(MARKER);
		g.setColor(getColor());
		g.fill(marker);
		if (selected) {
			g.setColor(SolarCanvas.FONT_COLOR);
			g.draw(marker);
		}
		// The hit test compares the layout rectangle with the marker in the current device space.
		boolean hit = rectToLayoutWithin != null && g.hit(rectToLayoutWithin, marker, false);
		if (bounds != null) {
			// The bounds are set in world units around the position, unrotated.
			bounds.setRect(x - size, y - size, size * 2, size * 2);
		}
		if (magnifyFactor >= displayNameZoomFactor) {
			// The rotation undoes the heading so the label reads level. The label is then moved
			// one marker size out and scaled back to screen size.
			final AffineTransform labelTransform = AffineTransform.getRotateInstance(-angle);
			labelTransform.translate(size, size);
			labelTransform.scale(0.9 / magnifyFactor, 0.9 / magnifyFactor);
			// The full transform is kept in the label list so the label can be painted later
			// without g.
			final AffineTransform fullLabelTransform = (AffineTransform) g.getTransform().clone();
			fullLabelTransform.concatenate(labelTransform);
			g.transform(labelTransform);
			hit |= rectToLayoutWithin != null && g.hit(rectToLayoutWithin, metrics.getStringBounds(getName(), g), false);
			labels.add(new LabelProperties(fullLabelTransform, getColor(), getName()));
		}
		// The caller's transform is restored; the colour stays changed.
		g.setTransform(origin);
		return hit;
	}

	private Color getColor() {
		// A fleet without a faction is drawn in the canvas font colour.
		return faction == null ? SolarCanvas.FONT_COLOR : faction.getFactionColours().getPrimaryColor();
	}
}
