package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;

/**
 * The saved form of an orbit, holding the orbited object by UID.
 */
public interface RecoverableOrbitingConfiguration {

	/**
	 * Rebuilds the orbit against the model; null when that is not possible.
	 */
	OrbitingConfiguration recover(SolarModel model);
}
