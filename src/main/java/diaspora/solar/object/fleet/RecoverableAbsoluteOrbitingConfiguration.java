/*
 * Stores an absolute orbit's parameters with the orbited object held as a UID string instead of an
 * object reference. recover can then rebuild an AbsoluteOrbitingConfiguration against a
 * SolarModel. recover returns null when no model is given. A null UID produces a configuration
 * with a null orbited object; otherwise the object looked up by UID is used.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;

public class RecoverableAbsoluteOrbitingConfiguration implements RecoverableOrbitingConfiguration {
    private final String orbitingUID;
    private final long orbitEpoch;
    private final long orbitPeriod;
    private final double orbitEntryTheta;
    private final double orbitRadius;
    private final double orbitSpeed;

    /**
     * Parameter order is entry theta before radius, the reverse of
     * RecoverableRelativeOrbitingConfiguration, so callers must not swap arguments when moving
     * between the two.
     */
    public RecoverableAbsoluteOrbitingConfiguration(final String orbitingUID, final long orbitEpoch, final long orbitPeriod, final double orbitEntryTheta, final double orbitRadius, final double orbitSpeed) {
        this.orbitingUID = orbitingUID;
        this.orbitEpoch = orbitEpoch;
        this.orbitPeriod = orbitPeriod;
        this.orbitEntryTheta = orbitEntryTheta;
        this.orbitRadius = orbitRadius;
        this.orbitSpeed = orbitSpeed;
    }

    public String getOrbitingUID() {
        return orbitingUID;
    }

    public long getOrbitEpoch() {
        return orbitEpoch;
    }

    public long getOrbitPeriod() {
        return orbitPeriod;
    }

    public double getOrbitRadius() {
        return orbitRadius;
    }
    public double getOrbitEntryTheta() {
        return orbitEntryTheta;
    }

    public double getOrbitSpeed() {
        return orbitSpeed;
    }

    @Override
    public OrbitingConfiguration recover(final SolarModel model) {
        if(model != null) {
            if(orbitingUID == null) {
                return new AbsoluteOrbitingConfiguration(null, orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
            }
            else {
                // The lookup result is passed on as returned, with no type check, unlike the
                // relative variant, which requires an Orbitable.
                final SolarObject orbiting = model.getByUID(orbitingUID);
                return new AbsoluteOrbitingConfiguration(orbiting, orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
            }
        }
        // Without a model no object can be resolved, so null is returned even when the UID is
        // null.
        return null;
    }
}
