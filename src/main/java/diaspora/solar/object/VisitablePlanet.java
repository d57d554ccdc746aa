/*
 * Builds a planet or satellite from a generator configuration. Its resource zones, rare-resource
 * remarks and description lines are all fixed in the constructor. Each configured zone becomes a
 * ResourceZone, and the names of rare zone types are gathered both into a sorted set and into a
 * comma-separated string. A short and a long description array are computed once. getDescription
 * chooses between the two by game state and by whether the player has scanned the planet's volume.
 */
package diaspora.solar.object;

import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.VisitablePlanetInitialConfiguration;
import diaspora.game.GameState;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A rocky planet, or a moon when it orbits another {@link SolarObject}: a body with resource zones
 * that fleets can visit and mine, and that may carry indigenous life.
 */
public class VisitablePlanet extends Planet
{
	private final List<ResourceZone> resourceZones = new CopyOnWriteArrayList<ResourceZone>();
	private final Set<IndigenousLife> indigenousLife;
	private final Set<String> remarks = new TreeSet<String>();
	private final String allRemarks;
	private final String[] shortDescription;
	private final String[] longDescription;

	/**
	 * Constructs a rocky planet orbiting the central star if <code>reference</code> is
	 * <code>null</code>, or else a satellite of <code>reference</code>.
	 */
	public VisitablePlanet(VisitablePlanetInitialConfiguration configuration, SolarObject reference)
	{
		// Whether a reference body is given decides both the object type and the first numeric
		// argument passed to Planet.
		super(reference == null ? SolarObjectType.RockyPlanet : SolarObjectType.Satellite, configuration,
			reference == null ? 0.0005 : 0.005, 32, reference);

		Set<IndigenousLife> life = configuration.getIndigenousLife();
		// A null configuration set becomes the empty set, so getIndigenousLife and the isEmpty
		// tests below never meet null. The unmodifiable wrapper blocks changes made through this
		// planet but still shows the configuration's set.
		this.indigenousLife = (life == null) ? Collections.<IndigenousLife>emptySet() : Collections.unmodifiableSet(life);

		StringBuilder sbRemarks = new StringBuilder();
		if (configuration.getResourceZones() != null)
		{
			for (Object o : configuration.getResourceZones())
			{
				// Each element is cast to a zone configuration. Any other element type throws
				// ClassCastException and ends construction.
				ResourceZoneInitialConfiguration zoneConfig = (ResourceZoneInitialConfiguration)o;
				ResourceZone zone = new ResourceZone(zoneConfig);
				addAIParameters(zone);
				resourceZones.add(zone);
				ResourceType rt = zoneConfig.getType();
				if (rt.isRare())
				{
					// The TreeSet sorts and drops repeats, while the string keeps configuration
					// order and repeats. Two zones of one rare type appear once in getRemarks but
					// twice in getAllRemarks.
					remarks.add(rt.toString());
					if (sbRemarks.length() > 0)
						sbRemarks.append(", ");
					sbRemarks.append(rt.toString());
				}
			}
		}
		// Null, not an empty string, when no zone is rare.
		allRemarks = (sbRemarks.length() > 0) ? sbRemarks.toString() : null;

		shortDescription = new String[5];
		shortDescription[0] = name;
		shortDescription[1] = type.getDescription();
		// The stored mass is multiplied by 1e20 before it is printed in kilograms to three
		// significant digits.
		shortDescription[2] = String.format("Mass %.3g kg", mass * 1e+20);
		shortDescription[3] = String.format("Radius %d km", radius);
		shortDescription[4] = String.format("Surface gravity %.2f g", surfaceGravity);
		// The size is five common lines, plus one per zone, plus one if there is any indigenous
		// life. Three zones with life give 9 entries.
		longDescription = new String[shortDescription.length + resourceZones.size() + (indigenousLife.isEmpty() ? 0 : 1)];
		System.arraycopy(shortDescription, 0, longDescription, 0, shortDescription.length);
		int n = shortDescription.length;
		for (ResourceZone zone : resourceZones)
		{
			// Zone lines follow the five shared lines in list order, each from the zone's
			// toString.
			longDescription[n++] = zone.toString();
		}
		if (!indigenousLife.isEmpty())
		{
			// n now points at the final slot, which was reserved only when life exists.
			longDescription[n] = "Indigenous life: " + indigenousLife;
		}
	}

	/** Gets the indigenous life forms of this planet; empty if it has none. */
	public Set<IndigenousLife> getIndigenousLife()
	{
		return indigenousLife;
	}

	/** Gets the live list of this planet's resource zones. */
	public List<ResourceZone> getResourceZones()
	{
		// This is the copy-on-write list itself, so a caller's changes alter this planet. Zones
		// added later do not appear in the long description, which was fixed at construction.
		return resourceZones;
	}

	/** Returns the first zone of the given type, or <code>null</code>. */
	public ResourceZone getResourceZone(ResourceType type)
	{
		for (ResourceZone zone : resourceZones)
		{
			if (zone.getType() == type)
			{
				return zone;
			}
		}
		return null;
	}

	@Override
	public String[] getDescription(GameState state)
	{
		// As for resource fields, zone details show only once the system is scanned.
		switch (state)
		{
		case ACTIVE:
			// Every link is null-checked, so a planet not yet in a model, or in a model without a
			// volume, falls back to the short description.
			if (solarModel != null && solarModel.getVolume() != null && solarModel.getVolume().isPlayerScanned())
				return longDescription;
			else
				return shortDescription;
		// In any state other than ACTIVE only the short description is shown.
		default:
			return shortDescription;
		}
	}

	@Override
	public String getAllRemarks()
	{
		return allRemarks;
	}

	@Override
	public Set<String> getRemarks()
	{
		// The live sorted set, not a copy.
		return remarks;
	}
}
