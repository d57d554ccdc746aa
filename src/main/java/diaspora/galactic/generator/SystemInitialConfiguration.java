/*
 * One system produced by the generator. The constructor takes the bodies as read-only lists and
 * works out once whether the system is remarkable. The links and AI adjacencies start empty and
 * are filled by later calls, and the starter flag starts false and is set afterwards. The getters
 * for the parts that can change return read-only views, so those parts change only through the add
 * and set methods.
 */
package diaspora.galactic.generator;

import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A generated system, main or rogue: its place in the cluster, its bodies and its links. Stars,
 * fields and planets are built by the generator; links and AI adjacencies are added as the
 * cluster is linked, and the starter flag once the cluster is complete.
 */
public class SystemInitialConfiguration {
	private final String uid;
	private final String baseName;
	private final String background;
	private final int x;
	private final int y;
	private final List<StarInitialConfiguration> stars;
	private final List<SystemResourceFieldInitialConfiguration> objects;
	private final List<PlanetInitialConfiguration> planets;
	private final long seed;
	private final int maxOffsetXY;
	private final double proportionalDistanceFromCentre;
	/**
	 * Starts empty; addArterialLink appends entries in call order, and nothing here removes them.
	 */
	private final List<LinkInitialConfiguration> arterialLinks = new ArrayList<LinkInitialConfiguration>();
	/**
	 * A LinkedHashSet, so iteration follows the order in which each system was first added.
	 */
	private final Set<String> aiAdjacentSystems = new LinkedHashSet<String>();
	/**
	 * Fixed at construction. Later changes to the body lists the caller passed in would show
	 * through the views but would not update this flag.
	 */
	private final boolean remarkable;
	private boolean starterSystem = false;

	public SystemInitialConfiguration(String uid, String baseName, String background, int x, int y, List<StarInitialConfiguration> stars, List<SystemResourceFieldInitialConfiguration> objects, List<PlanetInitialConfiguration> planets, long seed, int maxOffsetXY, double proportionalDistanceFromCentre) {
		this.uid = uid;
		this.baseName = baseName;
		this.background = background;
		this.x = x;
		this.y = y;
		this.stars = Collections.unmodifiableList(stars);
		this.objects = Collections.unmodifiableList(objects);
		this.planets = Collections.unmodifiableList(planets);
		this.seed = seed;
		this.maxOffsetXY = maxOffsetXY;
		this.proportionalDistanceFromCentre = proportionalDistanceFromCentre;
		// Must run after the three lists are assigned, because findRemarkable reads them; called
		// any earlier, it would find the fields still null.
		this.remarkable = findRemarkable();
	}

	/**
	 * A system is remarkable when it holds more than a single ordinary star, indigenous life or a
	 * rare resource other than K-filaments, which most stars have.
	 */
	private boolean findRemarkable() {
		// Two or more stars count at once, whatever their classes.
		if(stars.size() > 1)
			return true;

		// A lone star counts only if it is a black hole (class Q).
		for(StarInitialConfiguration star : stars) {
			if(star.getStarType() == StarType.Q)
				return true;
		}

		// Resource fields are checked before the planets; the first rare zone found ends the
		// search.
		for(SystemResourceFieldInitialConfiguration field : objects) {
			if(hasRareZone(field.getResourceZones()))
				return true;
		}

		for(PlanetInitialConfiguration planet : planets) {
			// Gas giants are not visitable, so they never count here, but their moons are still
			// checked below. For example, a lone G star with one gas giant whose moon has
			// indigenous life is remarkable through that moon.
			if(isRemarkable(planet))
				return true;

			for(VisitablePlanetInitialConfiguration satellite : planet.getSatellites()) {
				if(isRemarkable(satellite))
					return true;
			}
		}

		return false;
	}

	private static boolean isRemarkable(PlanetInitialConfiguration planet) {
		// Only visitable planets and moons carry resource zones and life, so any other planet is
		// never remarkable.
		if(!(planet instanceof VisitablePlanetInitialConfiguration))
			return false;

		VisitablePlanetInitialConfiguration visitable = (VisitablePlanetInitialConfiguration) planet;

		return !visitable.getIndigenousLife().isEmpty() || hasRareZone(visitable.getResourceZones());
	}

	private static boolean hasRareZone(List<ResourceZoneInitialConfiguration> zones) {
		for(ResourceZoneInitialConfiguration zone : zones) {
			ResourceType type = zone.getType();

			// A rare type counts unless it is K_FILAMENTS, so a system whose only rare zones are
			// K-filaments stays unremarkable on this test.
			if(type.isRare() && type != ResourceType.K_FILAMENTS)
				return true;
		}

		return false;
	}

	public void addArterialLink(String linkUID, String otherBaseName, String otherUID) {
		// The new link end starts with no position. The list from getArterialLinks is read-only
		// but its elements are not, so setPosition is later called on the element reached through
		// it.
		arterialLinks.add(new LinkInitialConfiguration(linkUID, otherBaseName, otherUID));
	}

	/**
	 * Adding a system twice keeps one entry.
	 */
	public void addAIAdjacentSystem(String otherUID) {
		aiAdjacentSystems.add(otherUID);
	}

	public List<LinkInitialConfiguration> getArterialLinks() {
		return Collections.unmodifiableList(arterialLinks);
	}

	public Set<String> getAIAdjacentSystems() {
		return Collections.unmodifiableSet(aiAdjacentSystems);
	}

	public String getUID() {
		return uid;
	}

	public String getBaseName() {
		return baseName;
	}

	public String getBackground() {
		return background;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public List<StarInitialConfiguration> getStars() {
		return stars;
	}

	/**
	 * The resource fields: belts, rings and filament fields.
	 */
	public List<SystemResourceFieldInitialConfiguration> getObjects() {
		return objects;
	}

	public List<PlanetInitialConfiguration> getPlanets() {
		return planets;
	}

	/**
	 * How far the outermost body lies from the centre, in x or y.
	 */
	public int getMaxOffsetXY() {
		return maxOffsetXY;
	}

	public double getProportionalDistanceFromCentre() {
		return proportionalDistanceFromCentre;
	}

	public boolean hasFilaments() {
		// True as soon as any field has the Filament belt type; an empty field list gives false.
		for(SystemResourceFieldInitialConfiguration field : objects) {
			if(field.getType() == ResourceBeltType.Filament)
				return true;
		}

		return false;
	}

	public boolean isRemarkable() {
		return remarkable;
	}

	public boolean isStarterSystem() {
		return starterSystem;
	}

	public void setStarterSystem(boolean starterSystem) {
		this.starterSystem = starterSystem;
	}
}
