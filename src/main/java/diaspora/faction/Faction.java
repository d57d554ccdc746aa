/*
 * Holds one faction's state and funnels every change through the game-wide BigLock lock, firing
 * the matching FactionListener callback while that lock is still held. Setup runs in a fixed
 * order: the constructor and the set* loaders fill saved data, init supplies the context and the
 * controller, and recover resolves saved UIDs, which needs the context from init. Relations are
 * made lazily by getRelationTo, from recoveredRelations when a saved one exists. dailyTick and
 * yearlyTick hand time to the controller. The AI maps, designs, limits and sightings are guarded
 * by their own monitors instead of the big lock.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.alliance.Alliance;
import diaspora.command.ToolAction;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.SelfFactionRelation;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightStoreLimits;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.storyline.Storyline;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A faction: its identity and government, its relations to the other factions, its fleets and
 * agents, and the AI state its controller keeps. A detailed faction is the player's; only it keeps
 * designs, drams, demands made of it and correspondence. Every other faction is run by the
 * controller the storyline gives it. Mutators take BigLock's lock; listeners are told while it is
 * held, and each gets an image of the current state when it registers.
 */
public class Faction implements Comparable<Faction> {
	/** Faction AI integer holding the peak threat, updated daily. */
	public static final int AI_PEAK_THREAT = 50;

	/**
	 * May be null; every use below checks it first.
	 */
	private final Storyline storyline;
	private final String uid;
	private final long creationTimeMillans;
	/**
	 * Changed only through setName, which tells listeners.
	 */
	private String name;
	private final Group group;
	private Government government;
	private final FactionColours factionColours;
	/**
	 * Decides both isPlayerFaction and isDetailed, and is fixed at construction.
	 */
	private final boolean detailed;
	private final FactionKnowledge factionKnowledge;
	private final FactionVariableDefinitionSet factionVariableDefinitions;
	private final FactionGlobalVariableSet factionGlobalVariables;
	private final FactionSystemVariableSet factionSystemVariables;
	private final FactionGovernmentMetrics governmentMetrics;
	private final List<PendingLegislation> pendingLegislation;

	/**
	 * Null until init. getRelationTo, recover, setHostileTowards and the queries over all factions
	 * reach the faction manager through it.
	 */
	private DiasporaContext context;
	/**
	 * Set in init from the storyline when still null, and kept afterwards. Null means no
	 * controller, and every call on it is guarded.
	 */
	private FactionController factionController;
	/**
	 * Kept in step with the alliance's member set by setAlliance.
	 */
	private Alliance alliance;
	private boolean destroyed;
	/**
	 * Built on first use by getActions and cached.
	 */
	private ToolAction[] actions;

	// Relations by target UID; saved ones wait in recoveredRelations until first asked for
	private final Map<String, FactionRelation> relations = new TreeMap<String, FactionRelation>();
	/**
	 * getRelations merges these with the live relations, so saved relations that were never asked
	 * for are still written out again.
	 */
	private final Map<String, FactionRelation> recoveredRelations = new TreeMap<String, FactionRelation>();

	/**
	 * Controller state keyed by integer, where each map is synchronised on itself rather than on
	 * BigLock. Getters of single entries return the stored set or list itself. The whole-map
	 * getters copy only the outer map, so the inner collections stay shared with the faction.
	 */
	private final Map<Integer, String> aiStringContext = new HashMap<Integer, String>();
	private final Map<Integer, Long> aiIntegerContext = new HashMap<Integer, Long>();
	private final Map<Integer, Set<String>> aiStringSetContext = new HashMap<Integer, Set<String>>();
	private final Map<Integer, Map<Integer, Long>> aiIntegerMapContext = new HashMap<Integer, Map<Integer, Long>>();
	private final Map<Integer, List<Long>> aiIntegerListContext = new HashMap<Integer, List<Long>>();
	private final Map<Integer, List<Double>> aiDoubleListContext = new HashMap<Integer, List<Double>>();

	/**
	 * Insertion-ordered sets. A second add of the same fleet or agent returns false, and the add
	 * methods fire listeners only when the add returns true.
	 */
	private final Set<Fleet> fleets = new LinkedHashSet<Fleet>();
	private final Set<Agent> agents = new LinkedHashSet<Agent>();
	private final List<MobileHullDesign> shipDesigns = new ArrayList<MobileHullDesign>();
	private final List<StaticHullDesign> structureDesigns = new ArrayList<StaticHullDesign>();
	/**
	 * Each of these collections is guarded by its own monitor and is replaced wholesale by its
	 * setter.
	 */
	private final Map<String, FreightStoreLimits> freightStoreLimits = new TreeMap<String, FreightStoreLimits>();
	private final Map<String, String> routeConstraints = new TreeMap<String, String>();
	// Immobile fleets the player has seen, fleet UID to system UID
	private final Map<String, String> fleetSystemSightings = new TreeMap<String, String>();
	/**
	 * BigInteger is immutable, so setDrams swaps the whole value.
	 */
	private BigInteger drams = BigInteger.ZERO;
	/**
	 * Plain lists that are changed only under BigLock; duplicates are allowed.
	 */
	private final List<FactionDemand> demands = new ArrayList<FactionDemand>();
	private final List<Message> messages = new ArrayList<Message>();

	/**
	 * Copy-on-write, so each fire loop walks a snapshot. A listener that adds or removes listeners
	 * during a callback changes only later fires, and removeFactionListener needs no lock.
	 */
	private final CopyOnWriteArrayList<FactionListener> listeners = new CopyOnWriteArrayList<FactionListener>();

	/**
	 * Stores the collaborators it is given by reference; nothing is initialised until init.
	 */
	public Faction(Storyline storyline, String uid, long creationTimeMillans, String name, Group group, Government government, FactionColours factionColours, boolean detailed, FactionKnowledge factionKnowledge, FactionVariableDefinitionSet factionVariableDefinitions, FactionGlobalVariableSet factionGlobalVariables, FactionSystemVariableSet factionSystemVariables, FactionGovernmentMetrics governmentMetrics, List<PendingLegislation> pendingLegislation) {
		this.storyline = storyline;
		this.uid = uid;
		this.creationTimeMillans = creationTimeMillans;
		this.name = name;
		this.group = group;
		this.government = government;
		this.factionColours = factionColours;
		this.detailed = detailed;
		this.factionKnowledge = factionKnowledge;
		this.factionVariableDefinitions = factionVariableDefinitions;
		this.factionGlobalVariables = factionGlobalVariables;
		this.factionSystemVariables = factionSystemVariables;
		this.governmentMetrics = governmentMetrics;
		// Copied, so later changes to the caller's list do not reach the faction.
		this.pendingLegislation = new ArrayList<PendingLegislation>(pendingLegislation);
	}

	/**
	 * One global ReentrantLock. Because it is reentrant, nested calls take it again without
	 * blocking, such as dailyTick calling getThreat and then getFleets, or joinAlliance calling
	 * setAlliance.
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}

	// ------------------------------------------------------------------ lifecycle

	/**
	 * Takes the context and, for a faction other than the player's, the controller the storyline
	 * provides, which is initialised here.
	 */
	public void init(DiasporaContext context) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.context = context;
			// Relations made before init were initialised with a null context; this re-initialises
			// them with the real one.
			for (Map.Entry<String, FactionRelation> entry : relations.entrySet()) {
				entry.getValue().init(context, this, entry.getValue().getTarget());
			}
			// addAgent skips init while the context is null, so agents added earlier are
			// initialised here.
			for (Agent agent : agents) {
				agent.init(context, this);
			}
			// A controller is requested only once; calling init again keeps the first one.
			if (factionController == null && storyline != null) {
				factionController = storyline.getFactionController(this);
			}
			// The controller is initialised last, once relations and agents are ready.
			if (factionController != null) {
				factionController.init(context);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Resolves what was saved by UID, then recovers the controller. Saved relations to factions
	 * that no longer exist are dropped.
	 */
	public void recover(RecoveryYellowPages yellowPages) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Loops over a copy of the keys because getRelationTo removes each key from
			// recoveredRelations as it takes up the relation.
			for (String targetUID : new ArrayList<String>(recoveredRelations.keySet())) {
				final Faction target = context.getFactionManager().getFactionByUID(targetUID);
				if (target != null) {
					// Moves the saved relation into relations and initialises it with this faction
					// and the target.
					getRelationTo(target);
				}
				else {
					// The target no longer exists, so the saved relation is discarded and will not
					// be saved again.
					recoveredRelations.remove(targetUID);
				}
			}
			for (FactionDemand demand : demands) {
				demand.recover(context, yellowPages);
			}
			for (Message message : messages) {
				message.recover(yellowPages);
			}
			// The variable sets may be null, since the constructor accepts them unchecked.
			if (factionGlobalVariables != null) {
				factionGlobalVariables.recover(yellowPages);
			}
			if (factionSystemVariables != null) {
				factionSystemVariables.recover(yellowPages);
			}
			// Agents link their fleets first; fleets read from a save then go back to their
			// systems, before the controller takes them up
			for (Agent agent : getAgentsSet()) {
				agent.recover(yellowPages);
			}
			for (Fleet fleet : getFleets()) {
				fleet.recover(context, yellowPages);
			}
			// Runs after agents and fleets are recovered, so the controller finds them in place.
			if (factionController != null) {
				factionController.recover(yellowPages);
			}
			// The demanding factions' controllers keep their own record of the demands made
			for (FactionDemand demand : demands) {
				final Faction demander = demand.getFaction();
				// A demand with no demanding faction, or whose faction has no controller, is left
				// unreported.
				if (demander != null && demander.getFactionController() != null) {
					demander.getFactionController().playerDemandAdded(demand);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Run once a day by the faction manager. Relations tick, the peak threat is kept, the player's
	 * containment demands are checked, and the controller has its day.
	 *
	 * @param playerAssetVolume the player's asset volume, worked out once for all factions; the
	 *            faction's own tick does not use it
	 */
	public void dailyTick(double playerAssetVolume) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Ticks a snapshot of the relations; any relation created during the loop is first
			// ticked the next day.
			for (FactionRelation relation : new ArrayList<FactionRelation>(relations.values())) {
				relation.tick();
			}

			// The threat is truncated to a whole number before the comparison: 1234.9 is stored as
			// 1234. Because the default is 0, a threat below 1 is never stored.
			final long threat = (long) getThreat();
			// Only a new maximum is written, so the entry holds the highest threat reached so far.
			if (threat > getAIIntegerValue(AI_PEAK_THREAT, 0L)) {
				putAIIntegerValue(AI_PEAK_THREAT, threat);
			}

			// Containment is checked only for the player's faction.
			if (isPlayerFaction()) {
				checkContainmentDemands();
			}

			if (factionController != null) {
				factionController.dailyTick(1d);
			}
		} finally {
			lock.unlock();
		}
	}

	public void yearlyTick() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (factionController != null) {
				factionController.yearlyTick();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Counts the systems the faction has settled (holds an immobile fleet in) against each
	 * containment demand, and reports a demand breached to the storyline.
	 */
	private void checkContainmentDemands() {
		// A set counts a system once however many fleets are there: three immobile fleets in two
		// systems give 2.
		final Set<SolarModel> settled = new LinkedHashSet<SolarModel>();
		for (Fleet fleet : fleets) {
			// Mobile fleets, and fleets that report no system, do not count as settling.
			if (!fleet.isMobile() && fleet.getSolarModel() != null) {
				settled.add(fleet.getSolarModel());
			}
		}
		// Works on a copy from getDemandsList, which takes the reentrant lock again.
		for (FactionDemand demand : getDemandsList()) {
			// Both the type and the model class must match; any other demand is left alone.
			if (demand.getType() == FactionDemandType.Containment && demand.getModel() instanceof ContainmentFactionDemandModel) {
				final ContainmentFactionDemandModel model = (ContainmentFactionDemandModel) demand.getModel();
				model.setCurrentOccupied(settled.size());
				// Reported on every daily tick for as long as the model stays breached.
				if (model.isBreached() && storyline != null) {
					storyline.storylineDemandBreached(this, demand);
				}
			}
		}
	}

	// ------------------------------------------------------------------ identity

	public String getUID() {
		return uid;
	}

	public long getCreationTimeMillans() {
		return creationTimeMillans;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A name that equals the current one changes nothing and tells no listener.
			if (!name.equals(this.name)) {
				this.name = name;
				for (FactionListener listener : listeners) {
					listener.factionNameChanged(this, name);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The name with its article, e.g. "The Outcasts" or, not capitalised, "the Outcasts".
	 */
	public String getFullName(boolean capitalised) {
		return (capitalised ? "The " : "the ") + name;
	}

	/**
	 * "are" for a plural name such as "Outcasts", otherwise "is".
	 */
	public String getPresentTense() {
		return isPluralName() ? "are" : "is";
	}

	/**
	 * "have" for a plural name such as "Outcasts", otherwise "has".
	 */
	public String getPresentPerfectTense() {
		return isPluralName() ? "have" : "has";
	}

	private boolean isPluralName() {
		// Lower-cased first, so "OUTCASTS" also counts as plural.
		final String lower = name.toLowerCase();
		// A final s marks a plural unless the name ends in ss, is or us. "Outcasts" is plural,
		// while "Fortress", "Genesis" and "Nexus" are singular.
		return lower.endsWith("s") && !lower.endsWith("ss") && !lower.endsWith("is") && !lower.endsWith("us");
	}

	public Group getGroup() {
		return group;
	}

	public Government getGovernment() {
		return government;
	}

	public void setGovernment(Government government) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Compared by identity, so a different but equal Government object still replaces the
			// old one and notifies listeners.
			if (government != this.government) {
				this.government = government;
				for (FactionListener listener : listeners) {
					listener.governmentUpdated(this, government);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public FactionColours getFactionColours() {
		return factionColours;
	}

	/**
	 * The player's faction is the one detailed faction.
	 */
	public boolean isPlayerFaction() {
		// Returns the same flag as isDetailed.
		return detailed;
	}

	public boolean isDetailed() {
		return detailed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setDestroyed(boolean destroyed) {
		// No lock is taken and no listener is told.
		this.destroyed = destroyed;
	}

	public FactionController getFactionController() {
		return factionController;
	}

	public SkillModel createSkillModel() {
		// Without a controller a default SkillModel is built.
		return factionController != null ? factionController.createSkillModel() : new SkillModel();
	}

	/**
	 * The player's toolbar commands, made once: correspondence, demands and diplomacy windows.
	 */
	public ToolAction[] getActions() {
		if (actions == null) {
			actions = PlayerFactionActions.create(this);
		}
		// Returns a clone of the cached array, so callers cannot replace its entries; the actions
		// themselves are shared.
		return actions.clone();
	}

	DiasporaContext getContext() {
		return context;
	}

	// ------------------------------------------------------------------ AI contexts

	public Long getAIIntegerValue(int key) {
		// Returns null when the key was never set or has been removed.
		synchronized (aiIntegerContext) {
			return aiIntegerContext.get(key);
		}
	}

	public long getAIIntegerValue(int key, long defaultValue) {
		final Long value = getAIIntegerValue(key);
		// Null is tested before unboxing, so a missing key yields the default: key 50 with nothing
		// stored and a default of 0 gives 0.
		return value == null ? defaultValue : value;
	}

	public void putAIIntegerValue(int key, long value) {
		synchronized (aiIntegerContext) {
			aiIntegerContext.put(key, value);
		}
	}

	public Long removeAIIntegerValue(int key) {
		synchronized (aiIntegerContext) {
			return aiIntegerContext.remove(key);
		}
	}

	public String getAIStringValue(int key) {
		synchronized (aiStringContext) {
			return aiStringContext.get(key);
		}
	}

	public void putAIStringValue(int key, String value) {
		synchronized (aiStringContext) {
			aiStringContext.put(key, value);
		}
	}

	public String removeAIStringValue(int key) {
		synchronized (aiStringContext) {
			return aiStringContext.remove(key);
		}
	}

	/**
	 * Returns the stored set itself, not a copy.
	 */
	public Set<String> getAIStringSet(int key) {
		synchronized (aiStringSetContext) {
			return aiStringSetContext.get(key);
		}
	}

	public void putAIStringSet(int key, Set<String> value) {
		synchronized (aiStringSetContext) {
			aiStringSetContext.put(key, value);
		}
	}

	public Set<String> removeAIStringSet(int key) {
		synchronized (aiStringSetContext) {
			return aiStringSetContext.remove(key);
		}
	}

	public List<Double> getAIDoubleList(int key) {
		synchronized (aiDoubleListContext) {
			return aiDoubleListContext.get(key);
		}
	}

	public void putAIDoubleList(int key, List<Double> value) {
		synchronized (aiDoubleListContext) {
			aiDoubleListContext.put(key, value);
		}
	}

	public List<Double> removeAIDoubleList(int key) {
		synchronized (aiDoubleListContext) {
			return aiDoubleListContext.remove(key);
		}
	}

	public Map<Integer, String> getAIStringContext() {
		synchronized (aiStringContext) {
			// A new outer map whose values are the same objects.
			return new HashMap<Integer, String>(aiStringContext);
		}
	}

	public void setAIStringContext(Map<Integer, String> context) {
		synchronized (aiStringContext) {
			// clear and putAll run under one monitor, so a reader sees either all the old contents
			// or all the new ones.
			aiStringContext.clear();
			aiStringContext.putAll(context);
		}
	}

	public Map<Integer, Long> getAIIntegerContext() {
		synchronized (aiIntegerContext) {
			return new HashMap<Integer, Long>(aiIntegerContext);
		}
	}

	public void setAIIntegerContext(Map<Integer, Long> context) {
		synchronized (aiIntegerContext) {
			aiIntegerContext.clear();
			aiIntegerContext.putAll(context);
		}
	}

	public Map<Integer, Set<String>> getAIStringSetContext() {
		synchronized (aiStringSetContext) {
			return new HashMap<Integer, Set<String>>(aiStringSetContext);
		}
	}

	public void setAIStringSetContext(Map<Integer, Set<String>> context) {
		synchronized (aiStringSetContext) {
			aiStringSetContext.clear();
			aiStringSetContext.putAll(context);
		}
	}

	public Map<Integer, Map<Integer, Long>> getAIIntegerMapContext() {
		synchronized (aiIntegerMapContext) {
			return new HashMap<Integer, Map<Integer, Long>>(aiIntegerMapContext);
		}
	}

	public void setAIIntegerMapContext(Map<Integer, Map<Integer, Long>> context) {
		synchronized (aiIntegerMapContext) {
			aiIntegerMapContext.clear();
			aiIntegerMapContext.putAll(context);
		}
	}

	public Map<Integer, List<Long>> getAIIntegerListContext() {
		synchronized (aiIntegerListContext) {
			return new HashMap<Integer, List<Long>>(aiIntegerListContext);
		}
	}

	public void setAIIntegerListContext(Map<Integer, List<Long>> context) {
		synchronized (aiIntegerListContext) {
			aiIntegerListContext.clear();
			aiIntegerListContext.putAll(context);
		}
	}

	public Map<Integer, List<Double>> getAIDoubleListContext() {
		synchronized (aiDoubleListContext) {
			return new HashMap<Integer, List<Double>>(aiDoubleListContext);
		}
	}

	public void setAIDoubleListContext(Map<Integer, List<Double>> context) {
		synchronized (aiDoubleListContext) {
			aiDoubleListContext.clear();
			aiDoubleListContext.putAll(context);
		}
	}

	// ------------------------------------------------------------------ relations

	/**
	 * The relation to the target, made on first use: the saved one if there is one, a fresh one
	 * otherwise, and a SelfFactionRelation for this faction itself.
	 */
	public FactionRelation getRelationTo(Faction target) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionRelation relation = relations.get(target.getUID());
			if (relation == null) {
				// A faction asking about itself gets a SelfFactionRelation, never a saved one.
				if (target == this) {
					relation = new SelfFactionRelation();
				}
				else {
					// remove takes the saved relation out of the pending map, so it is used only
					// once. When none was saved, a fresh DefaultFactionRelation is made.
					relation = recoveredRelations.remove(target.getUID());
					if (relation == null) {
						relation = new DefaultFactionRelation();
					}
				}
				// Before init the context here is still null; init later re-initialises every
				// relation in the map.
				relation.init(context, this, target);
				relations.put(target.getUID(), relation);
			}
			return relation;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The saved relations, by target UID, taken up as each target is first asked for.
	 */
	public void setRecoveredRelations(Map<String, FactionRelation> recovered) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Replaces only the pending relations; relations already taken up stay as they are.
			recoveredRelations.clear();
			recoveredRelations.putAll(recovered);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Every relation to be saved, by target UID, the self relation left out.
	 */
	public Map<String, FactionRelation> getRelations() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Starts from the pending saved relations, then lays the live ones over them, so a
			// live relation wins for the same UID. The result is sorted by target UID.
			final Map<String, FactionRelation> all = new TreeMap<String, FactionRelation>(recoveredRelations);
			for (Map.Entry<String, FactionRelation> entry : relations.entrySet()) {
				// The self relation is left out because getRelationTo makes it anew on demand.
				if (!(entry.getValue() instanceof SelfFactionRelation)) {
					all.put(entry.getKey(), entry.getValue());
				}
			}
			return all;
		} finally {
			lock.unlock();
		}
	}

	public Attitude getAttitudeTowards(Faction faction) {
		// Asking about any faction creates and stores a relation to it when none exists yet.
		return getRelationTo(faction).getAttitude();
	}

	/**
	 * This faction's attitude towards the player.
	 */
	public Attitude getPlayerAttitude() {
		final Faction playerFaction = getPlayerFaction();
		// Returns Unseen when there is no player faction.
		return playerFaction == null ? Attitude.Unseen : getAttitudeTowards(playerFaction);
	}

	public int getOpinionOf(Faction faction) {
		return getRelationTo(faction).getOpinion();
	}

	public boolean isHostileTowards(Faction faction) {
		return getRelationTo(faction).isHostile();
	}

	public boolean isHostileTowardsPlayer() {
		final Faction playerFaction = getPlayerFaction();
		return playerFaction != null && isHostileTowards(playerFaction);
	}

	public boolean isAlliedWithPlayer() {
		final Faction playerFaction = getPlayerFaction();
		return playerFaction != null && getRelationTo(playerFaction).isAllied();
	}

	/**
	 * Declares war on the faction, both ways, and tells the storyline.
	 */
	public void setHostileTowards(Faction faction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Only acts when not already hostile, so a second call adds no second War treaty and
			// does not start hostilities again.
			if (!isHostileTowards(faction)) {
				context.getFactionManager().addTreaty(this, faction, TreatyType.War);
				if (storyline != null) {
					storyline.beginHostilies(this, faction);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean hasSeen(Faction faction) {
		return getRelationTo(faction).isSeen();
	}

	/**
	 * Whether the player has seen this faction; the player has always seen itself.
	 */
	public boolean hasPlayerSeen() {
		final Faction playerFaction = getPlayerFaction();
		return playerFaction == this || (playerFaction != null && playerFaction.hasSeen(this));
	}

	public boolean setSeen(Faction faction, boolean seen) {
		return getRelationTo(faction).setSeen(seen);
	}

	public boolean setSeen(Faction faction, boolean seen, SolarModel solarModel) {
		return getRelationTo(faction).setSeen(seen, solarModel);
	}

	/**
	 * Tells every faction's controller that this faction's relation to the target changed.
	 */
	public void notifyAttitudeChange(Faction target, RelationSummary oldSummary, RelationSummary newSummary) {
		// Every faction's controller is told, including this faction's and the target's; factions
		// without a controller are skipped. No lock is taken.
		for (Faction faction : context.getFactionManager().getFactions()) {
			final FactionController controller = faction.getFactionController();
			if (controller != null) {
				controller.factionAttitudeChanged(this, target, oldSummary, newSummary);
			}
		}
	}

	/**
	 * The other factions this one is at war with.
	 */
	public Collection<Faction> getHostileFactions() {
		final List<Faction> hostile = new ArrayList<Faction>();
		for (Faction faction : context.getFactionManager().getFactions()) {
			// Checks every other faction and creates a relation to each one not met before. The
			// result keeps the faction manager's order.
			if (faction != this && isHostileTowards(faction)) {
				hostile.add(faction);
			}
		}
		return hostile;
	}

	public Collection<Faction> getHostileMajorFactions() {
		final List<Faction> hostile = new ArrayList<Faction>();
		for (Faction faction : getHostileFactions()) {
			if (faction.getGroup().isMajorFaction()) {
				hostile.add(faction);
			}
		}
		return hostile;
	}

	public int getHostileMajorFactionCount() {
		// Builds the filtered list only to count it.
		return getHostileMajorFactions().size();
	}

	private Faction getPlayerFaction() {
		return context.getFactionManager().getPlayerFaction();
	}

	// ------------------------------------------------------------------ alliance and threat

	public Alliance getAlliance() {
		return alliance;
	}

	/**
	 * Leaves the current alliance, if any, and joins the given one; null leaves only.
	 */
	public void setAlliance(Alliance alliance) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Joining the current alliance again, or passing null while in none, returns at once
			// and tells no listener.
			if (alliance == this.alliance) {
				return;
			}
			// Leaves the old alliance before recording the new one, so the faction is never in two
			// member sets.
			if (this.alliance != null) {
				this.alliance.removeMember(this);
			}
			this.alliance = alliance;
			if (alliance != null) {
				alliance.addMember(this);
			}
			// Listeners get the new alliance, or null after leaving.
			for (FactionListener listener : listeners) {
				listener.factionAllianceUpdated(this, alliance);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Joins the alliance and tells every faction of the changed relations to its members.
	 */
	public void joinAlliance(Alliance alliance) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The member list is taken before joining, so it holds this faction only if the
			// faction already belonged.
			final Collection<Faction> members = alliance.getMembers();
			final Map<Faction, RelationSummary> before = new HashMap<Faction, RelationSummary>();
			for (Faction member : members) {
				// Records each current member's summary before the change.
				before.put(member, getRelationTo(member).getRelationSummary());
			}
			setAlliance(alliance);
			for (Faction member : members) {
				if (member != this) {
					// Each other member gets a notification with its before and after summary,
					// whether or not the two differ.
					notifyAttitudeChange(member, before.get(member), getRelationTo(member).getRelationSummary());
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The summed threat of the faction's fleets.
	 */
	public double getThreat() {
		double threat = 0d;
		// Sums over a copy of the fleets: fleets with threat 10.5 and 4 give 14.5, and no fleets
		// give 0.
		for (Fleet fleet : getFleets()) {
			threat += fleet.getThreat();
		}
		return threat;
	}

	/**
	 * The summed threat of the factions at war with this one.
	 */
	public double getHostileThreat() {
		double threat = 0d;
		// Each hostile faction appears once in getHostileFactions, so none is counted twice.
		for (Faction faction : getHostileFactions()) {
			threat += faction.getThreat();
		}
		return threat;
	}

	/**
	 * The alliance's threat, or the faction's own when it has no alliance.
	 */
	public double getAlliedThreat() {
		// The field is read once into a local, so the null test and the call use the same alliance
		// even if setAlliance runs in between.
		final Alliance current = alliance;
		return current != null ? current.getThreat() : getThreat();
	}

	/**
	 * The threat hostile to the alliance, or to the faction when it has no alliance.
	 */
	public double getAlliedHostileThreat() {
		final Alliance current = alliance;
		return current != null ? current.getHostileThreat() : getHostileThreat();
	}

	/**
	 * The summed volume of the faction's fleets.
	 */
	public double getAssetVolume() {
		double volume = 0d;
		for (Fleet fleet : getFleets()) {
			volume += fleet.getVolume();
		}
		return volume;
	}

	// ------------------------------------------------------------------ fleets and agents

	public Collection<Fleet> getFleets() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Returns a fresh list on each call that the caller may change; getFleetsList does the
			// same.
			return new ArrayList<Fleet>(fleets);
		} finally {
			lock.unlock();
		}
	}

	public List<Fleet> getFleetsList() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<Fleet>(fleets);
		} finally {
			lock.unlock();
		}
	}

	public boolean hasFleets() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return !fleets.isEmpty();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The fleets read from a save; no listener is told.
	 */
	public void setFleets(Collection<Fleet> fleets) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Replaces the fleets wholesale and fires no fleet or occupied-system events.
			this.fleets.clear();
			this.fleets.addAll(fleets);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds a fleet that has joined the faction.
	 */
	public void addFleet(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final SolarModel solarModel = fleet.getSolarModel();
			// Worked out before the add, because once the fleet is in the set the system always
			// counts as occupied. A fleet with no system never raises the event.
			final boolean newSystem = solarModel != null && !isOccupying(solarModel);
			// A fleet already in the set is ignored, and no event fires.
			if (fleets.add(fleet)) {
				for (FactionListener listener : listeners) {
					listener.factionFleetAdded(this, fleet);
				}
				if (newSystem) {
					fireOccupiedSystemAdded(solarModel);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes a fleet that has left the faction or been destroyed, in the system it was last in.
	 */
	public void removeFleet(Fleet fleet, SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (fleets.remove(fleet)) {
				for (FactionListener listener : listeners) {
					listener.factionFleetRemoved(this, fleet, solarModel);
				}
				// A fleet that already left the system was reported by fleetLeft
				if (solarModel != null && fleet.getSolarModel() == solarModel && !isOccupying(solarModel)) {
					// Only the last fleet out raises the event. With two fleets in S, removing one
					// leaves S occupied, and removing the second reports S.
					fireOccupiedSystemRemoved(solarModel);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Told by the fleet when it arrives in a system; the controller is told too.
	 */
	public void fleetArrived(Fleet fleet, SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Requires the fleet to report the new system already. A count of 1 then means it is
			// the faction's first fleet there, which makes the system newly occupied.
			if (countFleetsIn(solarModel) == 1) {
				fireOccupiedSystemAdded(solarModel);
			}
			if (factionController != null) {
				factionController.factionFleetArrived(fleet, solarModel);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Told by the fleet when it has left a system; the controller is told too.
	 */
	public void fleetLeft(Fleet fleet, SolarModel solarModel) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Requires the fleet to no longer report the system; the event fires only when no
			// fleet of the faction remains there.
			if (!isOccupying(solarModel)) {
				fireOccupiedSystemRemoved(solarModel);
			}
			if (factionController != null) {
				factionController.factionFleetLeft(fleet, solarModel);
			}
		} finally {
			lock.unlock();
		}
	}

	private boolean isOccupying(SolarModel solarModel) {
		return countFleetsIn(solarModel) > 0;
	}

	private int countFleetsIn(SolarModel solarModel) {
		int count = 0;
		for (Fleet fleet : fleets) {
			// Systems are compared by identity.
			if (fleet.getSolarModel() == solarModel) {
				count++;
			}
		}
		return count;
	}

	private void fireOccupiedSystemAdded(SolarModel solarModel) {
		// Called with the lock already held by the mutators.
		for (FactionListener listener : listeners) {
			listener.factionOccupiedSystemAdded(this, solarModel);
		}
	}

	private void fireOccupiedSystemRemoved(SolarModel solarModel) {
		for (FactionListener listener : listeners) {
			listener.factionOccupiedSystemRemoved(this, solarModel);
		}
	}

	/**
	 * The systems the faction's fleets are in; a copy the caller may change.
	 */
	public Set<SolarModel> getOccupiedSystemsSet() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Set<SolarModel> occupied = new LinkedHashSet<SolarModel>();
			for (Fleet fleet : fleets) {
				final SolarModel solarModel = fleet.getSolarModel();
				// Fleets that report no system are skipped, and the order follows the order in
				// which fleets joined.
				if (solarModel != null) {
					occupied.add(solarModel);
				}
			}
			return occupied;
		} finally {
			lock.unlock();
		}
	}

	public Set<Agent> getAgentsSet() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new LinkedHashSet<Agent>(agents);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The agents read from a save; no listener is told.
	 */
	public void setAgents(Collection<Agent> agents) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.agents.clear();
			this.agents.addAll(agents);
		} finally {
			lock.unlock();
		}
	}

	public void addAgent(Agent agent) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (agents.add(agent)) {
				// Without a context the agent is left for init to initialise.
				if (context != null) {
					agent.init(context, this);
				}
				for (FactionListener listener : listeners) {
					listener.factionAgentAdded(this, agent);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeAgent(Agent agent) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Listeners hear only of agents that were actually removed.
			if (agents.remove(agent)) {
				for (FactionListener listener : listeners) {
					listener.factionAgentRemoved(this, agent);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Records where the player saw an immobile fleet.
	 */
	public void addFleetSystemSighting(Fleet fleet, SolarModel solarModel) {
		synchronized (fleetSystemSightings) {
			// Keyed by UIDs, so a later sighting of the same fleet replaces the earlier system.
			fleetSystemSightings.put(fleet.getUID(), solarModel.getUID());
		}
	}

	/**
	 * Forgets the sighting of the fleet, if it was recorded in that system.
	 */
	public void removeFleetSystemSighting(Fleet fleet, SolarModel solarModel) {
		synchronized (fleetSystemSightings) {
			// Removes only when the recorded system matches, so clearing an old sighting cannot
			// erase a newer one. If F is recorded in S2, removing F from S1 keeps the record.
			if (solarModel.getUID().equals(fleetSystemSightings.get(fleet.getUID()))) {
				fleetSystemSightings.remove(fleet.getUID());
			}
		}
	}

	/**
	 * The system UID each sighted fleet was seen in, by fleet UID.
	 */
	public Map<String, String> getFleetSystemSightings() {
		synchronized (fleetSystemSightings) {
			return new TreeMap<String, String>(fleetSystemSightings);
		}
	}

	public void setRecoveredFleetSystemSightings(Map<String, String> sightings) {
		synchronized (fleetSystemSightings) {
			fleetSystemSightings.clear();
			fleetSystemSightings.putAll(sightings);
		}
	}

	// ------------------------------------------------------------------ designs, limits, drams

	public Collection<MobileHullDesign> getShipDesigns() {
		synchronized (shipDesigns) {
			// Copied under the list's own monitor; the designs themselves are shared.
			return new ArrayList<MobileHullDesign>(shipDesigns);
		}
	}

	public void setShipDesigns(Collection<MobileHullDesign> designs) {
		synchronized (shipDesigns) {
			shipDesigns.clear();
			shipDesigns.addAll(designs);
		}
	}

	public Collection<StaticHullDesign> getStructureDesigns() {
		synchronized (structureDesigns) {
			return new ArrayList<StaticHullDesign>(structureDesigns);
		}
	}

	public void setStructureDesigns(Collection<StaticHullDesign> designs) {
		synchronized (structureDesigns) {
			structureDesigns.clear();
			structureDesigns.addAll(designs);
		}
	}

	/**
	 * The freight store limits the faction's fleets refer to by ID.
	 */
	public Map<String, FreightStoreLimits> getFreightStoreLimits() {
		synchronized (freightStoreLimits) {
			return new TreeMap<String, FreightStoreLimits>(freightStoreLimits);
		}
	}

	public void setFreightStoreLimits(Map<String, FreightStoreLimits> limits) {
		synchronized (freightStoreLimits) {
			freightStoreLimits.clear();
			freightStoreLimits.putAll(limits);
		}
	}

	public Map<String, String> getRouteConstraints() {
		synchronized (routeConstraints) {
			return new TreeMap<String, String>(routeConstraints);
		}
	}

	public void setRouteConstraints(Map<String, String> constraints) {
		synchronized (routeConstraints) {
			routeConstraints.clear();
			routeConstraints.putAll(constraints);
		}
	}

	public BigInteger getDrams() {
		return drams;
	}

	public void setDrams(BigInteger drams) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.drams = drams;
			// Listeners are told even when the amount did not change.
			for (FactionListener listener : listeners) {
				listener.factionDramsUpdated(this, drams);
			}
		} finally {
			lock.unlock();
		}
	}

	// ------------------------------------------------------------------ demands and messages

	/**
	 * Adds a demand made of this faction and tells the demanding faction's controller.
	 */
	public void addDemand(FactionDemand demand) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Appended without a duplicate check. Listeners hear of the demand first, then the
			// demanding faction's controller.
			demands.add(demand);
			for (FactionListener listener : listeners) {
				listener.factionDemandAdded(this, demand);
			}
			final Faction demander = demand.getFaction();
			if (demander != null && demander.getFactionController() != null) {
				demander.getFactionController().playerDemandAdded(demand);
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeDemand(FactionDemand demand) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// List.remove drops the first equal entry; nothing fires if there was none.
			if (demands.remove(demand)) {
				for (FactionListener listener : listeners) {
					listener.factionDemandRemoved(this, demand);
				}
				final Faction demander = demand.getFaction();
				if (demander != null && demander.getFactionController() != null) {
					demander.getFactionController().playerDemandRemoved(demand);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A copy of the demands made of this faction.
	 */
	public List<FactionDemand> getDemandsList() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<FactionDemand>(demands);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The demands the given faction has made of this one.
	 */
	public List<FactionDemand> getFactionDemands(Faction faction) {
		final List<FactionDemand> made = new ArrayList<FactionDemand>();
		for (FactionDemand demand : getDemandsList()) {
			// Matched by identity with the demanding faction.
			if (demand.getFaction() == faction) {
				made.add(demand);
			}
		}
		return made;
	}

	/**
	 * The demands read from a save, recovered with the faction; no listener is told.
	 */
	public void setRecoveredFactionDemands(Collection<FactionDemand> recovered) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			demands.clear();
			demands.addAll(recovered);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The largest share of time elapsed, in percent, among the tribute demands with a deadline the
	 * faction has made of this one; null when there are none.
	 */
	public Double getTributeTimeElapsedPercent(Faction faction) {
		Double elapsed = null;
		for (FactionDemand demand : getFactionDemands(faction)) {
			if (demand.getType() == FactionDemandType.Tribute) {
				// Demands without a deadline give null and are skipped: percentages of 40.0, null
				// and 75.0 give 75.0.
				final Double percent = demand.getTimeElapsedPercent();
				if (percent != null && (elapsed == null || percent > elapsed)) {
					elapsed = percent;
				}
			}
		}
		return elapsed;
	}

	public void addMessage(Message message) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Appended, so the list keeps the order in which messages arrived.
			messages.add(message);
			for (FactionListener listener : listeners) {
				listener.factionMessageAdded(this, message);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A copy of the correspondence, oldest first.
	 */
	public List<Message> getMessages() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<Message>(messages);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The correspondence read from a save, recovered with the faction; no listener is told.
	 */
	public void setRecoveredCorrespondence(Collection<Message> recovered) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			messages.clear();
			messages.addAll(recovered);
		} finally {
			lock.unlock();
		}
	}

	// ------------------------------------------------------------------ government and legislation

	public FactionGovernmentMetrics getGovernmentMetrics() {
		return governmentMetrics;
	}

	public int getGovernmentMetric(GovernmentMetric metric) {
		return governmentMetrics.get(metric);
	}

	public void incrementGovernmentMetric(GovernmentMetric metric, int delta) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			governmentMetrics.increment(metric, delta);
			// The metric change is reported through governmentUpdated, with the unchanged
			// government.
			for (FactionListener listener : listeners) {
				listener.governmentUpdated(this, government);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A copy, so the caller may remove legislation while going through it.
	 */
	public List<PendingLegislation> getPendingLegislation() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<PendingLegislation>(pendingLegislation);
		} finally {
			lock.unlock();
		}
	}

	public int getPendingLegislationCount() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return pendingLegislation.size();
		} finally {
			lock.unlock();
		}
	}

	public void addPendingLegislation(PendingLegislation legislation) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			pendingLegislation.add(legislation);
			// Each change sends the whole list, not just the added entry.
			firePendingLegislationImage();
		} finally {
			lock.unlock();
		}
	}

	public void removePendingLegislation(PendingLegislation legislation) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Fires only if the legislation was present.
			if (pendingLegislation.remove(legislation)) {
				firePendingLegislationImage();
			}
		} finally {
			lock.unlock();
		}
	}

	private void firePendingLegislationImage() {
		// One copy is shared by every listener in this round; callers hold the lock.
		final List<PendingLegislation> image = new ArrayList<PendingLegislation>(pendingLegislation);
		for (FactionListener listener : listeners) {
			listener.factionPendingLegislationImage(this, image);
		}
	}

	// ------------------------------------------------------------------ knowledge and variables

	public FactionKnowledge getFactionKnowledge() {
		return factionKnowledge;
	}

	public FactionVariableDefinitionSet getFactionVariableDefinitions() {
		return factionVariableDefinitions;
	}

	public FactionGlobalVariableSet getFactionGlobalVariables() {
		return factionGlobalVariables;
	}

	public FactionSystemVariableSet getFactionSystemVariables() {
		return factionSystemVariables;
	}

	/**
	 * Removes a variable and its values, unless a service or behaviour of one of the faction's
	 * agents depends on it.
	 * @return the first agent found using the variable, which is then kept; null once removed
	 */
	public Agent removeFactionVariable(String key) {
		// Every agent's services and behaviours are checked before anything is removed. The first
		// dependent agent ends the search, and the variable stays.
		for (Agent agent : getAgentsSet()) {
			for (Service service : agent.getServices()) {
				if (service.dependsFactionVariable(key)) {
					return agent;
				}
			}
			for (Behaviour behaviour : agent.getBehaviours()) {
				if (behaviour.dependsFactionVariable(key)) {
					return agent;
				}
			}
		}
		// An unknown key removes nothing but still returns null.
		final FactionVariableDefinition definition = factionVariableDefinitions.remove(key);
		if (definition != null) {
			// The global value for the definition is set to null.
			factionGlobalVariables.put(new FactionGlobalVariableKey(definition), null);
			for (FactionSystemVariable variable : factionSystemVariables.getVariables()) {
				// System variables are matched by definition equality, so this removes the
				// variable's values in every system.
				if (variable.getKey().getDefinition().equals(definition)) {
					factionSystemVariables.remove(variable.getKey());
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ listeners

	/**
	 * Registers the listener and sends it an image of everything it can be told of.
	 */
	public void addFactionListener(FactionListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Registration and the images happen in one hold of the lock, so no change can fall
			// between them and be missed.
			listeners.add(listener);
			listener.factionFleetImage(this, new ArrayList<Fleet>(fleets));
			listener.factionAgentImage(this, new ArrayList<Agent>(agents));
			listener.factionShipDesignImage(this, getShipDesigns());
			listener.factionStructureDesignImage(this, getStructureDesigns());
			// No alerts are raised yet
			listener.factionAlertImage(this, new ArrayList<FactionAlert>());
			listener.factionDemandImage(this, new ArrayList<FactionDemand>(demands));
			listener.factionMessageImage(this, new ArrayList<Message>(messages));
			listener.factionOccupiedSystemImage(this, new LinkedList<SolarModel>(getOccupiedSystemsSet()));
			listener.factionPendingLegislationImage(this, new ArrayList<PendingLegislation>(pendingLegislation));
		} finally {
			lock.unlock();
		}
	}

	public void removeFactionListener(FactionListener listener) {
		// Needs no lock because the listener list is copy-on-write.
		listeners.remove(listener);
	}

	@Override
	public int compareTo(Faction other) {
		// Sorted collections order and match factions by UID, so Alliance's member TreeSet treats
		// two factions with the same UID as one member.
		return uid.compareTo(other.uid);
	}

	@Override
	public String toString() {
		return name;
	}
}
