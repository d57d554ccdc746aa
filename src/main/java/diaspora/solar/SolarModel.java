/*
 * Holds one solar system's state and answers queries on it for the view, the AI and diplomacy.
 * Non-fleet bodies live in an ordered list and fleets in a set, and both are indexed by UID in one
 * map. addSolarObject and removeSolarObject keep these three in step and are the only way objects
 * enter or leave. The collections are concurrent or copy-on-write, so readers such as the canvas
 * can iterate while the game changes them. Changes to the name, fleets, claims and watched flag
 * are passed to SolarModelListeners on the caller's thread, and summaries are recomputed from the
 * collections on every call.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.galactic.generator.SystemInitialConfiguration;
import diaspora.galactic.object.Volume;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.Star;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One solar system: its stars, planets, moons, fields and links, the fleets present in it, the
 * sovereignty claims made on it and the listeners told of changes.
 */
public class SolarModel implements Comparable<SolarModel>
{
	private final DiasporaContext context;
	private final String uid;
	private final String baseName;
	/**
	 * Starts as baseName and changes only through setName.
	 */
	private String name;
	private final double x;
	private final double y;
	private final double proportionalDistanceFromCentre;
	private final boolean starterSystem;
	/** The class-path location of the image drawn behind the system. */
	private final String background;

	/** The galactic object that shows this system on the cluster map. */
	private Volume volume;

	/** Every object but the fleets, in the order added. */
	private final List<SolarObject> systemObjects = new CopyOnWriteArrayList<SolarObject>();
	private final Set<Fleet> fleets = new CopyOnWriteArraySet<Fleet>();
	/**
	 * Indexes objects and fleets together, so a UID names at most one of them in this system.
	 */
	private final Map<String, SolarObject> objectsByUID = new ConcurrentHashMap<String, SolarObject>();
	private final Set<SolarModel> aiAdjacentModels = new CopyOnWriteArraySet<SolarModel>();
	private final Map<Faction, SovereigntyClaim> sovereigntyClaims = new ConcurrentHashMap<Faction, SovereigntyClaim>();
	/**
	 * Holds at most one demand per faction, each also registered with the player faction by
	 * updateEncroachmentDemands.
	 */
	private final Map<Faction, FactionDemand> encroachmentDemands = new ConcurrentHashMap<Faction, FactionDemand>();
	private final List<SolarModelListener> listeners = new CopyOnWriteArrayList<SolarModelListener>();

	private boolean watched = false;
	/**
	 * Created on first use by getInfoGenerator and kept.
	 */
	private InfoGenerator infoGenerator;

	/**
	 * Constructs an empty system; its objects are added with {@link #addSolarObject(SolarObject)}.
	 */
	public SolarModel(DiasporaContext context, SystemInitialConfiguration configuration)
	{
		this.context = context;
		this.uid = configuration.getUID();
		this.baseName = configuration.getBaseName();
		this.name = baseName;
		this.x = configuration.getX();
		this.y = configuration.getY();
		this.proportionalDistanceFromCentre = configuration.getProportionalDistanceFromCentre();
		this.starterSystem = configuration.isStarterSystem();
		this.background = configuration.getBackground();
	}

	public String getUID()
	{
		return uid;
	}

	public String getBaseName()
	{
		return baseName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		// Listeners are called even when the name is unchanged.
		for (SolarModelListener l : listeners)
		{
			l.nameChanged(this, name);
		}
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getProportionalDistanceFromCentre()
	{
		return proportionalDistanceFromCentre;
	}

	public boolean isStarterSystem()
	{
		return starterSystem;
	}

	public String getBackground()
	{
		return background;
	}

	public ReentrantLock getLock()
	{
		// Every system returns the one global lock from BigLock.
		return BigLock.getLock();
	}

	public Volume getVolume()
	{
		return volume;
	}

	public void setVolume(Volume volume)
	{
		this.volume = volume;
	}

	public DiasporaContext getContext()
	{
		return context;
	}

	public String toString()
	{
		return name;
	}

	/** Orders systems by UID, as the sorted sets and maps of systems need. */
	public int compareTo(SolarModel other)
	{
		return uid.compareTo(other.uid);
	}

	// Objects

	/**
	 * Adds an object to this system and makes this its model. A {@link Fleet} arriving from
	 * another system is first removed from that one, and the listeners are told of its arrival.
	 */
	public void addSolarObject(SolarObject object)
	{
		if (object instanceof Fleet)
		{
			Fleet fleet = (Fleet)object;
			SolarModel previous = fleet.getSolarModel();
			// The fleet leaves its old system first, so fleetRemoved fires there before fleetAdded
			// fires here.
			if (previous != null && previous != this)
			{
				previous.removeSolarObject(fleet);
			}
			// A fleet already present gives false, so it is neither indexed again nor announced
			// twice.
			if (fleets.add(fleet))
			{
				objectsByUID.put(fleet.getUID(), fleet);
				fleet.setSolarModel(this);
				for (SolarModelListener l : listeners)
				{
					l.fleetAdded(this, fleet);
				}
			}
		}
		else if (!objectsByUID.containsKey(object.getUID()))
		{
			objectsByUID.put(object.getUID(), object);
			systemObjects.add(object);
			object.setSolarModel(this);
		}
	}

	/**
	 * Removes an object from this system; the listeners are told when it is a {@link Fleet}.
	 */
	public void removeSolarObject(SolarObject object)
	{
		if (object instanceof Fleet)
		{
			Fleet fleet = (Fleet)object;
			// Removing an absent fleet does nothing and tells no listener; the fleet's own model
			// reference is not changed here.
			if (fleets.remove(fleet))
			{
				objectsByUID.remove(fleet.getUID());
				for (SolarModelListener l : listeners)
				{
					l.fleetRemoved(this, fleet);
				}
			}
		}
		else if (systemObjects.remove(object))
		{
			objectsByUID.remove(object.getUID());
		}
	}

	/** Gets every object of the system other than fleets. */
	public Collection<SolarObject> getSystemObjects()
	{
		// The view reflects later changes, and iterating it walks a snapshot of the copy-on-write
		// list.
		return Collections.unmodifiableList(systemObjects);
	}

	/** Gets the object, fleets included, with the given UID; <code>null</code> if none. */
	public SolarObject getByUID(String uid)
	{
		// The null check is needed because ConcurrentHashMap throws on a null key.
		return (uid == null) ? null : objectsByUID.get(uid);
	}

	/** Gets the first star of the system, or <code>null</code> in a system without one. */
	public OrbitableStar getPrimaryStar()
	{
		// The first star in insertion order counts as primary.
		for (SolarObject object : systemObjects)
		{
			if (object instanceof OrbitableStar)
			{
				return (OrbitableStar)object;
			}
		}
		return null;
	}

	/**
	 * Gets what fleets orbit by default: the primary star, or in a starless system the first
	 * orbitable body; <code>null</code> if there is none.
	 */
	public Orbitable getPrimaryOrbitable()
	{
		OrbitableStar star = getPrimaryStar();
		if (star != null)
		{
			return star;
		}
		List<Orbitable> orbitables = getOrbitableSortedList();
		// In a starless system the first body in the sorted list is chosen, so the choice does not
		// depend on insertion order.
		return orbitables.isEmpty() ? null : orbitables.get(0);
	}

	/** Gets the orbitable bodies of the system, links included, in UID order. */
	public List<Orbitable> getOrbitableSortedList()
	{
		List<SolarObject> sorted = new ArrayList<SolarObject>();
		for (SolarObject object : systemObjects)
		{
			if (object instanceof Orbitable)
			{
				sorted.add(object);
			}
		}
		Collections.sort(sorted);
		List<Orbitable> result = new ArrayList<Orbitable>(sorted.size());
		for (SolarObject object : sorted)
		{
			result.add((Orbitable)object);
		}
		return result;
	}

	/**
	 * Returns the first field of that type in insertion order; a system may hold more than one.
	 */
	private OrbitalResourceField getField(ResourceBeltType type)
	{
		for (SolarObject object : systemObjects)
		{
			if (object instanceof OrbitalResourceField && ((OrbitalResourceField)object).getBeltType() == type)
			{
				return (OrbitalResourceField)object;
			}
		}
		return null;
	}

	public OrbitalResourceField getInnerAsteroidField()
	{
		return getField(ResourceBeltType.Inner);
	}

	public OrbitalResourceField getOuterAsteroidField()
	{
		return getField(ResourceBeltType.Outer);
	}

	public OrbitalResourceField getFilamentField()
	{
		return getField(ResourceBeltType.Filament);
	}

	private int count(diaspora.solar.object.SolarObjectType type)
	{
		int n = 0;
		for (SolarObject object : systemObjects)
		{
			if (object.getType() == type)
			{
				n++;
			}
		}
		return n;
	}

	public int getNumberOfRockyPlanets()
	{
		return count(diaspora.solar.object.SolarObjectType.RockyPlanet);
	}

	public int getNumberOfGasGiants()
	{
		return count(diaspora.solar.object.SolarObjectType.GasGiant);
	}

	public int getNumberOfSatellites()
	{
		return count(diaspora.solar.object.SolarObjectType.Satellite);
	}

	/** Gets the star classes of the system, such as "G" or "K+M"; "-" if it has no star. */
	public String getBriefSystem()
	{
		StringBuilder sb = new StringBuilder();
		for (SolarObject object : systemObjects)
		{
			if (object instanceof Star)
			{
				if (sb.length() > 0)
				{
					sb.append('+');
				}
				// Star types are joined in insertion order, so a system whose stars were added as
				// K then M gives "K+M".
				sb.append(((Star)object).getStarType());
			}
		}
		return (sb.length() > 0) ? sb.toString() : "-";
	}

	/**
	 * Gets one letter per resource field: I(nner), O(uter), R(ing) and F(ilament); "-" if there
	 * are none.
	 */
	public String getBriefResourceFields()
	{
		StringBuilder sb = new StringBuilder();
		for (SolarObject object : systemObjects)
		{
			if (object instanceof OrbitalResourceField)
			{
				// Each field adds a letter, so two inner fields and a ring give "IIR".
				sb.append(((OrbitalResourceField)object).getBeltType().name().charAt(0));
			}
		}
		return (sb.length() > 0) ? sb.toString() : "-";
	}

	/** Gets the remarks of all objects in the system, sorted and without duplicates. */
	public String[] getRemarks()
	{
		// The TreeSet sorts the remarks and drops those shared by several objects.
		Set<String> remarks = new TreeSet<String>();
		for (SolarObject object : systemObjects)
		{
			remarks.addAll(object.getRemarks());
		}
		return remarks.toArray(new String[remarks.size()]);
	}

	public boolean hasRemarks()
	{
		for (SolarObject object : systemObjects)
		{
			if (!object.getRemarks().isEmpty())
			{
				return true;
			}
		}
		return false;
	}

	/** Gets the AI support of the system: the sum over its planets and resource fields. */
	public long getAISupport()
	{
		long support = 0;
		for (SolarObject object : systemObjects)
		{
			// Only planets and resource fields contribute; every other object adds nothing.
			if (object instanceof Planet)
			{
				support += ((Planet)object).getAISupport();
			}
			else if (object instanceof OrbitalResourceField)
			{
				support += ((OrbitalResourceField)object).getAISupport();
			}
		}
		return support;
	}

	// Fleets

	/** Gets the fleets present; the set is a read-only view that is safe to iterate. */
	public Set<Fleet> getFleets()
	{
		return Collections.unmodifiableSet(fleets);
	}

	public boolean hasFleets()
	{
		return !fleets.isEmpty();
	}

	public Set<Fleet> getFactionFleets(Faction faction)
	{
		// Faction is compared by identity and destroyed fleets are skipped; a new set is built on
		// every call, so callers may change it.
		Set<Fleet> result = new LinkedHashSet<Fleet>();
		for (Fleet fleet : fleets)
		{
			if (!fleet.isDestroyed() && fleet.getFaction() == faction)
			{
				result.add(fleet);
			}
		}
		return result;
	}

	public Set<Fleet> getPlayerFleets()
	{
		return getFactionFleets(context.getFactionManager().getPlayerFaction());
	}

	public boolean hasPlayerFleets()
	{
		return !getPlayerFleets().isEmpty();
	}

	/** Gets the fleets of the abandoned faction (ruins) in this system. */
	public Set<Fleet> getAbandonedFleets()
	{
		return getFactionFleets(context.getFactionManager().getAbandonedFaction());
	}

	/** Gets the fleets whose faction and <code>faction</code> are hostile, in either direction. */
	public Set<Fleet> getHostileFleets(Faction faction)
	{
		Set<Fleet> result = new LinkedHashSet<Fleet>();
		for (Fleet fleet : fleets)
		{
			Faction other = fleet.getFaction();
			// Fleets without a faction or of the given faction itself are skipped; faction must
			// not be null because its isHostileTowards is called.
			if (!fleet.isDestroyed() && other != null && other != faction
				&& (faction.isHostileTowards(other) || other.isHostileTowards(faction)))
			{
				result.add(fleet);
			}
		}
		return result;
	}

	public boolean hasHostileFleets(Faction faction)
	{
		return !getHostileFleets(faction).isEmpty();
	}

	/** Gets the summed threat of the fleets hostile to <code>faction</code>. */
	public double getHostileThreat(Faction faction)
	{
		double threat = 0;
		for (Fleet fleet : getHostileFleets(faction))
		{
			threat += fleet.getThreat();
		}
		return threat;
	}

	/** Gets the factions with fleets in this system, the abandoned faction excepted. */
	public Set<Faction> getOccupyingFactions()
	{
		Faction abandoned = context.getFactionManager().getAbandonedFaction();
		Set<Faction> result = new LinkedHashSet<Faction>();
		for (Fleet fleet : fleets)
		{
			Faction faction = fleet.getFaction();
			if (!fleet.isDestroyed() && faction != null && faction != abandoned)
			{
				result.add(faction);
			}
		}
		return result;
	}

	/**
	 * Gets the occupying faction with the largest fleet volume in the system; <code>null</code> if
	 * none.
	 */
	public Faction getPrimaryFaction()
	{
		Faction abandoned = context.getFactionManager().getAbandonedFaction();
		Map<Faction, Double> volumes = new HashMap<Faction, Double>();
		Faction primary = null;
		// Starting at -1 lets the first counted faction win even with a volume of 0.
		double primaryVolume = -1;
		for (Fleet fleet : fleets)
		{
			Faction faction = fleet.getFaction();
			if (fleet.isDestroyed() || faction == null || faction == abandoned)
			{
				continue;
			}
			Double sum = volumes.get(faction);
			double volume = ((sum == null) ? 0 : sum.doubleValue()) + fleet.getVolume();
			volumes.put(faction, volume);
			// A faction's running sum only grows, so comparing it on each fleet finds the largest
			// total. For fleets A 3, B 5 and A 4, the leader goes A, then B, then A at 7.
			if (volume > primaryVolume)
			{
				primary = faction;
				primaryVolume = volume;
			}
		}
		return primary;
	}

	/**
	 * Gets the attitude towards the player that the fleets present show: the worst of their
	 * factions' attitudes, ranked Hostile, Unregulated, Neutral, Allied. Unseen when no faction
	 * other than the player's (ruins aside) is present.
	 */
	public Attitude getSystemAttitude()
	{
		Faction abandoned = context.getFactionManager().getAbandonedFaction();
		Attitude worst = null;
		for (Fleet fleet : fleets)
		{
			Faction faction = fleet.getFaction();
			if (fleet.isDestroyed() || faction == null || faction == abandoned || faction.isPlayerFaction())
			{
				continue;
			}
			Attitude attitude = faction.getPlayerAttitude();
			// A higher rank is worse. An attitude outside the four ranks 0 and is kept only until
			// a ranked one appears.
			if (worst == null || rank(attitude) > rank(worst))
			{
				worst = attitude;
			}
		}
		return (worst == null) ? Attitude.Unseen : worst;
	}

	private static int rank(Attitude attitude)
	{
		switch (attitude)
		{
		case Hostile:
			return 4;
		case Unregulated:
			return 3;
		case Neutral:
			return 2;
		case Allied:
			return 1;
		default:
			return 0;
		}
	}

	// Politics

	/** Gets the claims by faction; a read-only view. */
	public Map<Faction, SovereigntyClaim> getSovereigntyClaims()
	{
		return Collections.unmodifiableMap(sovereigntyClaims);
	}

	/** Records (or renews) the faction's claim and tells the listeners. */
	public void addSovereigntyClaim(Faction faction, SovereigntyClaim claim)
	{
		// A second claim by the same faction replaces the first, and listeners are told again.
		sovereigntyClaims.put(faction, claim);
		for (SolarModelListener l : listeners)
		{
			l.sovereigntyClaimAdded(faction, claim);
		}
	}

	public void removeSovereigntyClaim(Faction faction)
	{
		SovereigntyClaim claim = sovereigntyClaims.remove(faction);
		// Listeners are told only if a claim was actually removed.
		if (claim != null)
		{
			for (SolarModelListener l : listeners)
			{
				l.sovereigntyClaimRemoved(faction, claim);
			}
		}
	}

	/** Gets the faction with the oldest claim on this system; <code>null</code> if unclaimed. */
	public Faction getPrimarySovereign()
	{
		Faction sovereign = null;
		long earliest = Long.MAX_VALUE;
		for (Map.Entry<Faction, SovereigntyClaim> entry : sovereigntyClaims.entrySet())
		{
			// The strict comparison keeps the first of equal times, in whatever order the map
			// yields its entries.
			if (entry.getValue().getTimeInMillans() < earliest)
			{
				earliest = entry.getValue().getTimeInMillans();
				sovereign = entry.getKey();
			}
		}
		return sovereign;
	}

	/** Gets the faction's demand that the player leave this system; <code>null</code> if none. */
	public FactionDemand getEncroachmentDemand(Faction faction)
	{
		return encroachmentDemands.get(faction);
	}

	/**
	 * Brings the encroachment demands up to date: each faction with a claim on this system that
	 * is not allied with the player demands that the player withdraw while player fleets are
	 * here; the demand is dropped once that no longer holds.
	 */
	public void updateEncroachmentDemands()
	{
		Faction player = context.getFactionManager().getPlayerFaction();
		if (player == null)
		{
			// Without a player faction no demands are made or dropped.
			return;
		}
		boolean playerPresent = hasPlayerFleets();
		long now = context.getClock().getTimeInMillans();
		for (Faction faction : sovereigntyClaims.keySet())
		{
			// A demand stands only while player fleets are present and the claimant is neither the
			// player nor allied with the player.
			boolean demanded = playerPresent && faction != player && !faction.isAlliedWithPlayer();
			FactionDemand existing = encroachmentDemands.get(faction);
			if (demanded && existing == null)
			{
				FactionDemand demand = new FactionDemand(context, 0, now, 0, faction,
					new DefaultFactionDemandModel(FactionDemandType.Encroachment, "Withdraw from " + name), null, this);
				encroachmentDemands.put(faction, demand);
				// The demand is kept here and registered with the player faction, and the two are
				// always added and removed together.
				player.addDemand(demand);
			}
			else if (!demanded && existing != null)
			{
				encroachmentDemands.remove(faction);
				player.removeDemand(existing);
			}
		}
		// The second pass drops demands of factions whose claim has since been removed, iterating
		// a copy of the keys.
		for (Faction faction : new ArrayList<Faction>(encroachmentDemands.keySet()))
		{
			if (!sovereigntyClaims.containsKey(faction))
			{
				player.removeDemand(encroachmentDemands.remove(faction));
			}
		}
	}

	// Topology

	/** Gets the systems the AI treats as neighbours of this one. */
	public Set<SolarModel> getAIAdjacentModels()
	{
		return Collections.unmodifiableSet(aiAdjacentModels);
	}

	public void addAIAdjacentModel(SolarModel model)
	{
		// The link is one-way: adding B to A does not make A adjacent to B.
		aiAdjacentModels.add(model);
	}

	/** Gets the systems reached through this system's inter-system links. */
	public Set<SolarModel> getArterialLinkedModels()
	{
		Set<SolarModel> result = new LinkedHashSet<SolarModel>();
		for (SolarObject object : systemObjects)
		{
			if (object instanceof InterSystemLink)
			{
				// Several links to the same system count once, in link order.
				result.add(((InterSystemLink)object).getForeignSystem());
			}
		}
		return result;
	}

	/** Gets the distance between the two systems on the cluster map. */
	public double getStraightLineDistance(SolarModel other)
	{
		// The Euclidean distance on the cluster map, so systems at (0, 0) and (3, 4) are 5 apart.
		double dx = other.getX() - x;
		double dy = other.getY() - y;
		return Math.sqrt(dx*dx + dy*dy);
	}

	// Viewing and listeners

	public boolean isWatched()
	{
		return watched;
	}

	/** Marks whether the system is shown in the solar frame and tells the listeners. */
	public void setWatched(boolean watched)
	{
		// Listeners are told only when the flag actually changes.
		if (this.watched != watched)
		{
			this.watched = watched;
			for (SolarModelListener l : listeners)
			{
				l.watchStateChanged(this, watched);
			}
		}
	}

	public void addSolarModelListener(SolarModelListener listener)
	{
		listeners.add(listener);
	}

	public void removeSolarModelListener(SolarModelListener listener)
	{
		listeners.remove(listener);
	}

	/** The player faction's variables for this system, shown in the system information window. */
	private final class VariablesPanel extends InfoPanel
	{
		/**
		 * The view is built when the panel is constructed, from the player faction's system
		 * variables, and released in dispose.
		 */
		private final SolarFactionVariableSetView view = new SolarFactionVariableSetView(SolarModel.this,
			context.getFactionManager().getPlayerFaction().getFactionSystemVariables());

		VariablesPanel()
		{
			super("Variables");
			setLayout(new BorderLayout());
			add(new JScrollPane(new JTable(view)), BorderLayout.CENTER);
		}

		@Override
		public void dispose()
		{
			view.dispose();
		}
	}

	/** Gets the generator of the system information window: the system, sovereignty and variables tabs. */
	public InfoGenerator getInfoGenerator()
	{
		// The generator is created once, but each call to getInfoPanels builds new panels.
		if (infoGenerator == null)
		{
			infoGenerator = new InfoGenerator()
			{
				public String getTitle()
				{
					// The title reads the current name each time, so renames show up.
					return "System " + getName();
				}

				public List<InfoPanel> getInfoPanels()
				{
					List<InfoPanel> panels = new ArrayList<InfoPanel>();
					panels.add(new SystemViewPanel(context, SolarModel.this));
					panels.add(new SolarSovereigntyViewPanel(context, SolarModel.this));
					panels.add(new VariablesPanel());
					return panels;
				}
			};
		}
		return infoGenerator;
	}
}
