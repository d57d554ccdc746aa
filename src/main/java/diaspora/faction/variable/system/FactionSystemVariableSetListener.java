/*
 * Callbacks from FactionSystemVariableSet: an initial image on registration, then one call per
 * added, updated or removed variable, made outside the set's lock.
 */
package diaspora.faction.variable.system;

import java.util.ArrayList;

/**
 * Told of changes to a FactionSystemVariableSet. The image is sent once on registration.
 */
public interface FactionSystemVariableSetListener {
	/**
	 * The image list is a copy, owned by the listener.
	 */
	void factionSystemVariableImage(FactionSystemVariableSet set, ArrayList<FactionSystemVariable> image);

	void factionSystemVariableAdded(FactionSystemVariableSet set, FactionSystemVariable variable);

	void factionSystemVariableUpdated(FactionSystemVariableSet set, FactionSystemVariable variable);

	void factionSystemVariableRemoved(FactionSystemVariableSet set, FactionSystemVariable variable);
}
