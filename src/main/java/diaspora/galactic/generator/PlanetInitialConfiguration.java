/*
 * Adds the physical data, the position number and the moons to the common orbit data of a body.
 * The moons are visitable planets held in a read-only list that is never null.
 */
package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * A planet of a generated system (a gas giant when used as is). The orbital configuration is the
 * orbit offered to fleets around the planet.
 */
public class PlanetInitialConfiguration extends OrbitingBodyInitialConfiguration {
	private final int ordinal;
	private final int mass;
	private final int radius;
	private final Color color;
	private final List<VisitablePlanetInitialConfiguration> satellites;

	/**
	 * @param satellites the moons, or null for a body that has none (a moon itself)
	 */
	public PlanetInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, int ordinal, int mass, int radius, Color color, OrbitalConfiguration orbitalConfiguration, List<VisitablePlanetInitialConfiguration> satellites) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, angle, orbitalConfiguration);
		this.ordinal = ordinal;
		this.mass = mass;
		this.radius = radius;
		this.color = color;
		// A null list becomes the shared empty list, so getSatellites never returns null and
		// callers can loop over it without a check. A list that is given is wrapped as a view, so
		// later changes made by the caller show through.
		this.satellites = (satellites == null) ? Collections.<VisitablePlanetInitialConfiguration>emptyList() : Collections.unmodifiableList(satellites);
	}

	/**
	 * The position from the star (1 for the innermost planet), or from the planet for a moon.
	 */
	public int getOrdinal() {
		return ordinal;
	}

	public int getMass() {
		return mass;
	}

	public int getRadius() {
		return radius;
	}

	public Color getColor() {
		return color;
	}

	public List<VisitablePlanetInitialConfiguration> getSatellites() {
		return satellites;
	}
}
