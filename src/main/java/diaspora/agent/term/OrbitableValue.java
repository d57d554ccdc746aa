/*
 * Immutable pair of a system and one of its orbitables, passed into OrbitableDialog as the
 * starting choice.
 */
package diaspora.agent.term;

import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;

/**
 * An orbitable together with the system it lies in.
 */
public class OrbitableValue {
	private final SolarModel system;
	private final Orbitable orbitable;

	public OrbitableValue(SolarModel system, Orbitable orbitable) {
		this.system = system;
		this.orbitable = orbitable;
	}

	public SolarModel getSystem() {
		return system;
	}

	public Orbitable getOrbitable() {
		return orbitable;
	}

	@Override
	public String toString() {
		// For an orbitable named A in a system named B this gives "A (B)".
		return orbitable.getName() + " (" + system.getName() + ")";
	}
}
