/*
 * A planet or moon with a surface. It adds atmosphere, surface temperature, resource zones and
 * indigenous life to a planet, and passes its moons up unchanged. SystemInitialConfiguration reads
 * its zones and its life to decide whether a system is remarkable.
 */
package diaspora.galactic.generator;

import diaspora.resource.IndigenousLife;
import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A rocky planet or moon: a planet with a surface, its resource zones and any indigenous life.
 */
public class VisitablePlanetInitialConfiguration extends PlanetInitialConfiguration {
	private final int atmosphere;
	private final int surfaceTemperature;
	private final List<ResourceZoneInitialConfiguration> resourceZones;
	private final Set<IndigenousLife> indigenousLife;

	public VisitablePlanetInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, int ordinal, int mass, int radius, Color color, OrbitalConfiguration orbitalConfiguration, List<VisitablePlanetInitialConfiguration> satellites,
		int atmosphere, int surfaceTemperature, List<ResourceZoneInitialConfiguration> resourceZones, Set<IndigenousLife> indigenousLife) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, angle, ordinal, mass, radius, color, orbitalConfiguration, satellites);
		this.atmosphere = atmosphere;
		this.surfaceTemperature = surfaceTemperature;
		this.resourceZones = Collections.unmodifiableList(resourceZones);
		// Both collections are wrapped as read-only views, so neither may be null here, and later
		// changes made by the caller show through. An empty life set means no indigenous life,
		// which is how the remarkable test reads it.
		this.indigenousLife = Collections.unmodifiableSet(indigenousLife);
	}

	public List<ResourceZoneInitialConfiguration> getResourceZones() {
		return resourceZones;
	}

	public Set<IndigenousLife> getIndigenousLife() {
		return indigenousLife;
	}
}
