/*
 * Turns a generated configuration into a playable cluster and answers spatial questions about it.
 * init first builds one solar model per system with its bodies, then the links between systems,
 * then one volume per system, filed in a grid of NEAR_RANGE-sized cells. The volatile fields are
 * replaced only after all of that, so readers keep seeing the previous, at first empty, cluster in
 * the meantime. Proximity queries walk the grid cells around a point and then filter by exact
 * distance. The index split between main and rogue systems decides the model map, the volume type
 * and whether a system counts toward the bounds.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.SystemInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.galactic.generator.VisitablePlanetInitialConfiguration;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.SolarSystem;
import diaspora.galactic.object.StealthyVolume;
import diaspora.galactic.object.Volume;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.GasGiant;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The cluster of one game: a solar model per generated system, shown by a {@link SolarSystem}
 * for each main system and a {@link DeepSpace} for each rogue one. It is built empty and filled
 * by init; until init is complete it reads as an empty cluster.
 */
public class GalacticModel {
	/** Cluster units per parsec. */
	public static final double PARSEC = 20000.0d;
	/** How far getObjectsNear looks, and the cell size of the spatial index. */
	public static final double NEAR_RANGE = 10 * PARSEC;

	/**
	 * Null until init has published a cluster.
	 */
	private volatile GalaxyGeneratorKey key;
	private volatile String background;
	/**
	 * These maps and lists are replaced whole by init and never changed in place; the empty
	 * defaults make every query before init return nothing.
	 */
	private volatile Map<String, SolarModel> solarModelsByUID = Collections.emptyMap();
	private volatile Map<String, SolarModel> rogueSystemsByUID = Collections.emptyMap();
	private volatile Map<String, Volume> volumesByUID = Collections.emptyMap();
	private volatile List<Volume> volumes = Collections.emptyList();
	/**
	 * Maps a key from cellOf to the volumes whose position falls in that cell; a key depends only
	 * on coordinates, so lookups recompute it rather than search.
	 */
	private volatile Map<Long, List<Volume>> grid = Collections.emptyMap();
	private volatile Rectangle2D.Double bounds = new Rectangle2D.Double();

	/**
	 * Builds every system of the configuration, links them and publishes the result. Main
	 * systems come first in the configuration, as many as the key asks for.
	 */
	public void init(DiasporaContext context, GalaxyInitialConfiguration configuration) {
		List<SystemInitialConfiguration> systems = configuration.getSystems();
		// Configuration indices below this count are main systems and the rest are rogue; for
		// example, 40 systems with a count of 30 make indices 30 to 39 rogue.
		int mainSystems = configuration.getKey().getTotalSolarSystems();

		Map<String, SystemInitialConfiguration> configurations = new HashMap<String, SystemInitialConfiguration>();
		// Holds both kinds in configuration order, so link and adjacency lookups also find rogue
		// systems; the two TreeMaps below order by uid instead.
		Map<String, SolarModel> allModels = new LinkedHashMap<String, SolarModel>();
		Map<String, SolarModel> mainModels = new TreeMap<String, SolarModel>();
		Map<String, SolarModel> rogueModels = new TreeMap<String, SolarModel>();
		List<SolarObject> objects = new ArrayList<SolarObject>();

		for(int i = 0; i < systems.size(); i++) {
			SystemInitialConfiguration system = systems.get(i);
			SolarModel model = new SolarModel(context, system);

			configurations.put(system.getUID(), system);
			allModels.put(system.getUID(), model);
			(i < mainSystems ? mainModels : rogueModels).put(system.getUID(), model);

			buildBodies(model, system, objects);
		}

		// Links need both ends, so they are made once every model exists; each end faces the
		// other system from the rim of its own.
		Map<String, InterSystemLink> linksByEnds = new HashMap<String, InterSystemLink>();

		for(SystemInitialConfiguration system : systems) {
			SolarModel model = allModels.get(system.getUID());

			for(LinkInitialConfiguration link : system.getArterialLinks()) {
				SystemInitialConfiguration foreign = configurations.get(link.getForeignUID());
				SolarModel foreignModel = allModels.get(link.getForeignUID());

				// A link naming a uid that is not in this configuration is dropped, and no object
				// is made for it.
				if(foreign == null || foreignModel == null)
					continue;

				// Bearing from this system toward the foreign one; a system at (0,0) with its
				// foreign end at (0,100) gives π/2.
				double angle = Math.atan2(foreign.getY() - system.getY(), foreign.getX() - system.getX());
				// The radius is never below 1 unit, even when getMaxOffsetXY is 0 or negative.
				link.setPosition(Math.max(1, system.getMaxOffsetXY()), angle);

				InterSystemLink linkObject = new InterSystemLink(link, foreignModel);
				model.addSolarObject(linkObject);
				objects.add(linkObject);

				// Keyed by the ordered pair of uids, so a second link from the same system to the
				// same foreign one replaces the first here, and only that last one gets paired.
				linksByEnds.put(system.getUID() + ">" + foreign.getUID(), linkObject);
			}

			for(String adjacentUID : system.getAIAdjacentSystems()) {
				SolarModel adjacent = allModels.get(adjacentUID);

				if(adjacent != null)
					model.addAIAdjacentModel(adjacent);
			}
		}

		// Each entry looks up its reverse, so both sides of a pair call link once with the other;
		// a link whose foreign system has no link back stays unpaired.
		for(Entry<String, InterSystemLink> entry : linksByEnds.entrySet()) {
			String[] ends = entry.getKey().split(">");
			InterSystemLink otherSide = linksByEnds.get(ends[1] + ">" + ends[0]);

			if(otherSide != null)
				entry.getValue().link(otherSide);
		}

		// Every object is initialised only after all systems hold their bodies and links and the
		// links are paired.
		for(SolarObject object : objects) {
			object.init(context);
		}

		Map<String, Volume> newVolumesByUID = new TreeMap<String, Volume>();
		List<Volume> newVolumes = new ArrayList<Volume>(systems.size());
		Map<Long, List<Volume>> newGrid = new HashMap<Long, List<Volume>>();
		Rectangle2D.Double newBounds = null;

		// Uses the same index split as the first pass, so a main system gets a SolarSystem and a
		// rogue one a DeepSpace.
		for(int i = 0; i < systems.size(); i++) {
			SystemInitialConfiguration system = systems.get(i);
			SolarModel model = allModels.get(system.getUID());
			Volume volume;

			if(i < mainSystems)
				volume = new SolarSystem(system.getX(), system.getY(), model, system.isStarterSystem(), context);
			else
				volume = new DeepSpace(system.getX(), system.getY(), model, context);

			newVolumesByUID.put(system.getUID(), volume);
			newVolumes.add(volume);

			Long cell = cellOf(system.getX(), system.getY());
			List<Volume> inCell = newGrid.get(cell);

			if(inCell == null) {
				inCell = new ArrayList<Volume>();
				newGrid.put(cell, inCell);
			}

			inCell.add(volume);

			// Only main systems count toward the bounds; the first one seeds a zero-size rectangle
			// at its own point, and later ones stretch it.
			if(i < mainSystems && newBounds == null)
				newBounds = new Rectangle2D.Double(system.getX(), system.getY(), 0, 0);
			else if(i < mainSystems)
				newBounds.add(system.getX(), system.getY());
		}

		// Nothing above writes these fields, so an exception part way through init leaves the
		// previous cluster in place.
		this.key = configuration.getKey();
		this.background = configuration.getBackground();
		this.solarModelsByUID = Collections.unmodifiableMap(mainModels);
		this.rogueSystemsByUID = Collections.unmodifiableMap(rogueModels);
		this.grid = newGrid;
		// With no main systems, the bounds are an empty rectangle at the origin.
		this.bounds = (newBounds == null) ? new Rectangle2D.Double() : newBounds;
		this.volumesByUID = Collections.unmodifiableMap(newVolumesByUID);
		this.volumes = Collections.unmodifiableList(newVolumes);
	}

	/**
	 * Adds stars, then resource fields, then each planet followed by its satellites, to both the
	 * model and the shared list that init later initialises.
	 */
	private static void buildBodies(SolarModel model, SystemInitialConfiguration system, List<SolarObject> objects) {
		for(StarInitialConfiguration star : system.getStars()) {
			add(model, new OrbitableStar(star), objects);
		}

		for(SystemResourceFieldInitialConfiguration field : system.getObjects()) {
			add(model, new OrbitalResourceField(field), objects);
		}

		for(PlanetInitialConfiguration planetConfiguration : system.getPlanets()) {
			Planet planet;

			// A top-level visitable planet gets a null parent; satellites get their planet as
			// parent, and this applies to gas giants' satellites too.
			if(planetConfiguration instanceof VisitablePlanetInitialConfiguration)
				planet = new VisitablePlanet((VisitablePlanetInitialConfiguration) planetConfiguration, null);
			else
				planet = new GasGiant(planetConfiguration);

			add(model, planet, objects);

			for(VisitablePlanetInitialConfiguration satellite : planetConfiguration.getSatellites()) {
				add(model, new VisitablePlanet(satellite, planet), objects);
			}
		}
	}

	private static void add(SolarModel model, SolarObject object, List<SolarObject> objects) {
		model.addSolarObject(object);
		objects.add(object);
	}

	/**
	 * Uses floor rather than a plain cast, so negative coordinates land in the cell below zero: x
	 * = -150000 gives -0.75, which becomes cell -1, where a cast would give 0 and merge two cells.
	 */
	private static long cellIndex(double coordinate) {
		return (long) Math.floor(coordinate / NEAR_RANGE);
	}

	private static Long cellOf(double x, double y) {
		// Packs the x index into the high 32 bits and the y index into the low 32. The mask keeps
		// a negative y from spreading into the x bits: indices (-1, 2) give 0xFFFFFFFF00000002,
		// and (0, -1) gives 0x00000000FFFFFFFF. Keys stay distinct while each index fits in 32
		// bits.
		return Long.valueOf((cellIndex(x) << 32) ^ (cellIndex(y) & 0xffffffffL));
	}

	public GalaxyGeneratorKey getKey() {
		return key;
	}

	/**
	 * The class-path location of the image drawn behind the cluster; null before init.
	 */
	public String getBackground() {
		return background;
	}

	/**
	 * The smallest rectangle holding every main system; rogue ones lie further out, mostly
	 * unseen.
	 */
	public Rectangle2D getBounds() {
		// Returns a copy, so callers cannot reshape the stored rectangle.
		return (Rectangle2D) bounds.clone();
	}

	/**
	 * The main systems by uid.
	 */
	public Map<String, SolarModel> getSolarModelsByUID() {
		return solarModelsByUID;
	}

	/**
	 * The rogue systems by uid.
	 */
	public Map<String, SolarModel> getRogueSystemsByUID() {
		return rogueSystemsByUID;
	}

	/**
	 * A main or rogue system; null if there is none with that uid.
	 */
	public SolarModel getSolarModelByUID(String uid) {
		if(uid == null)
			return null;

		SolarModel model = solarModelsByUID.get(uid);

		// Main systems are checked before rogue ones.
		return (model != null) ? model : rogueSystemsByUID.get(uid);
	}

	/**
	 * Every volume, main and rogue, by the uid of its system.
	 */
	public Map<String, Volume> getVolumesByUID() {
		return volumesByUID;
	}

	/**
	 * Every volume, main systems first.
	 */
	public List<Volume> getVolumes() {
		return volumes;
	}

	/**
	 * The volumes within NEAR_RANGE of the object, the object itself excepted.
	 */
	public Set<GalacticObject> getObjectsNear(GalacticObject object) {
		// The object's position is taken from the translation of its positional transform.
		AffineTransform at = object.getGalacticPositionalTransform();

		// A LinkedHashSet keeps the order of the grid walk.
		return new LinkedHashSet<GalacticObject>(getVolumesWithin(at.getTranslateX(), at.getTranslateY(), NEAR_RANGE, object));
	}

	private List<Volume> getVolumesWithin(double x, double y, double range, Object except) {
		List<Volume> result = new ArrayList<Volume>();
		// Reads the field once, so the whole walk uses one grid even if init replaces it
		// meanwhile.
		Map<Long, List<Volume>> grid = this.grid;
		// Covers every cell the search square touches. With range NEAR_RANGE and x = 50000, the
		// span runs from cellIndex(-150000) = -1 to cellIndex(250000) = 1, which is three columns.
		// A negative range makes the start pass the end, so nothing is found.
		long cx0 = cellIndex(x - range), cx1 = cellIndex(x + range);
		long cy0 = cellIndex(y - range), cy1 = cellIndex(y + range);

		for(long cx = cx0; cx <= cx1; cx++) {
			for(long cy = cy0; cy <= cy1; cy++) {
				List<Volume> inCell = grid.get(Long.valueOf((cx << 32) ^ (cy & 0xffffffffL)));

				if(inCell == null)
					continue;

				for(Volume volume : inCell) {
					double dx = volume.getX() - x;
					double dy = volume.getY() - y;

					// Compares squared distances, so no square root is needed; a volume exactly at
					// the range is included, and the excluded object is matched by identity.
					if(volume != except && dx * dx + dy * dy <= range * range)
						result.add(volume);
				}
			}
		}

		return result;
	}

	/**
	 * The threat of the fleets hostile to the faction in the deep-space volumes within the given
	 * number of parsecs of the volume.
	 */
	public double getHostileDeepSpaceThreatNear(Faction faction, Volume volume, double parsecs) {
		double threat = 0.0d;

		// The range may exceed NEAR_RANGE, and the walk then simply covers more cells. The volume
		// itself is skipped, and only DeepSpace volumes add threat, so with none nearby the result
		// is 0.
		for(Volume near : getVolumesWithin(volume.getX(), volume.getY(), parsecs * PARSEC, volume)) {
			if(near instanceof DeepSpace)
				threat += near.getSolarModel().getHostileThreat(faction);
		}

		return threat;
	}

	public static double getParsecDistance(Volume a, Volume b) {
		double dx = a.getX() - b.getX();
		double dy = a.getY() - b.getY();

		// Volumes 60000 units apart are 3 parsecs apart.
		return Math.sqrt(dx * dx + dy * dy) / PARSEC;
	}

	/**
	 * Sorts the systems nearest first.
	 */
	public static void sortByDistance(final SolarModel from, List<SolarModel> systems) {
		// Sorts the given list in place; Collections.sort is stable, so systems at equal distance
		// keep their relative order.
		Collections.sort(systems, new Comparator<SolarModel>() {
			public int compare(SolarModel a, SolarModel b) {
				return Double.compare(from.getStraightLineDistance(a), from.getStraightLineDistance(b));
			}
		});
	}

	/**
	 * What a save keeps of the cluster: scanned systems, detected stealthy volumes and the
	 * sovereignty claims.
	 */
	public GalacticModelSaveData getSaveData() {
		// Sorted sets and maps give the saved data a uid order that does not depend on the map's
		// iteration order.
		Set<String> scanned = new TreeSet<String>();
		Set<String> detected = new TreeSet<String>();
		Map<String, Map<String, Long>> claims = new TreeMap<String, Map<String, Long>>();

		for(Entry<String, Volume> entry : volumesByUID.entrySet()) {
			Volume volume = entry.getValue();

			if(volume.isPlayerScanned())
				scanned.add(entry.getKey());

			if(volume instanceof StealthyVolume && ((StealthyVolume) volume).isPlayerDetected())
				detected.add(entry.getKey());

			Map<Faction, SovereigntyClaim> systemClaims = volume.getSolarModel().getSovereigntyClaims();

			// Systems with no claims are left out of the claims map entirely.
			if(!systemClaims.isEmpty()) {
				Map<String, Long> byFaction = new TreeMap<String, Long>();

				for(Entry<Faction, SovereigntyClaim> claim : systemClaims.entrySet()) {
					byFaction.put(claim.getKey().getUID(), claim.getValue().getTimeInMillans());
				}

				claims.put(entry.getKey(), byFaction);
			}
		}

		return new GalacticModelSaveData(scanned, detected, claims);
	}
}
