/*
 * Stores a relative orbit with the orbited object referenced by UID so it can be rebuilt later.
 * recover looks the UID up in the given SolarModel. It returns a RelativeOrbitingConfiguration
 * only when the result is an Orbitable, and null otherwise.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarObject;

public class RecoverableRelativeOrbitingConfiguration implements RecoverableOrbitingConfiguration {
    private final String orbitingUID;
    private final long orbitEpoch;
    private final long orbitPeriod;
    private final double orbitRadius;
    private final double orbitEntryTheta;

    /**
     * Radius comes before entry theta here, the reverse of the absolute variant's constructor.
     */
    public RecoverableRelativeOrbitingConfiguration(final String orbitingUID, final long orbitEpoch, final long orbitPeriod, final double orbitRadius, final double orbitEntryTheta) {
        this.orbitingUID = orbitingUID;
        this.orbitEpoch = orbitEpoch;
        this.orbitPeriod = orbitPeriod;
        this.orbitRadius = orbitRadius;
        this.orbitEntryTheta = orbitEntryTheta;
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

    @Override
    public OrbitingConfiguration recover(final SolarModel model) {
        if(model != null) {
            final SolarObject orbiting = model.getByUID(orbitingUID);
            // A missing object, an object that is not Orbitable, or a null model all yield null,
            // so callers must handle a null result.
            if(orbiting != null && orbiting instanceof Orbitable) {
                return new RelativeOrbitingConfiguration((Orbitable)orbiting, orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
            }
        }
        return null;
    }
}
