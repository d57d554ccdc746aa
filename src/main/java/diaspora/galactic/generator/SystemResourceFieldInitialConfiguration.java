/*
 * A ring-shaped resource field of a system: its belt type, the mass it orbits, its inner radius
 * and width, and its resource zones in a read-only list. The belt type also decides how the field
 * is shown, as a filament field or as an asteroid field.
 */
package diaspora.galactic.generator;

import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.SolarObjectType;

import java.util.Collections;
import java.util.List;

/**
 * An asteroid belt, ring or filament field: a ring round the centre of the system.
 */
public class SystemResourceFieldInitialConfiguration {
	private final String uid;
	private final String name;
	private final ResourceBeltType type;
	private final double solarMass;
	private final double innerRadius;
	private final double width;
	private final List<ResourceZoneInitialConfiguration> resourceZones;

	public SystemResourceFieldInitialConfiguration(String uid, String name, ResourceBeltType type, double solarMass, double innerRadius, double width, List<ResourceZoneInitialConfiguration> resourceZones) {
		this.uid = uid;
		this.name = name;
		this.type = type;
		this.solarMass = solarMass;
		this.innerRadius = innerRadius;
		this.width = width;
		// The zones are wrapped as a view, so the list passed in must not be null, and later
		// changes made by the caller show through getResourceZones.
		this.resourceZones = Collections.unmodifiableList(resourceZones);
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public ResourceBeltType getType() {
		return type;
	}

	public SolarObjectType getSolarObjectType() {
		// Only the Filament belt type maps to a filament field; every other belt type is shown as
		// an asteroid field.
		return type == ResourceBeltType.Filament ? SolarObjectType.FilamentField : SolarObjectType.AsteroidField;
	}

	/**
	 * The mass of what the field orbits.
	 */
	public double getSolarMass() {
		return solarMass;
	}

	public double getInnerRadius() {
		return innerRadius;
	}

	public double getWidth() {
		return width;
	}

	public List<ResourceZoneInitialConfiguration> getResourceZones() {
		return resourceZones;
	}
}
