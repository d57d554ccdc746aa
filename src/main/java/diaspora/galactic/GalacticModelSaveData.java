/*
 * Holds one snapshot of the cluster's saved state, built by GalacticModel.getSaveData and handed
 * back through the generator when a game is loaded. Its fields never change after construction.
 */
package diaspora.galactic;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * What a save keeps of the cluster besides its generator key: the systems the player has scanned,
 * the stealthy volumes the player has detected, and the sovereignty claims (system uid to faction
 * uid to claim time).
 */
public class GalacticModelSaveData {
	private final Collection<String> scannedSystemUIDs;
	private final Collection<String> detectedSystemUIDs;
	private final Map<String, Map<String, Long>> sovereigntyClaims;

	public GalacticModelSaveData(Collection<String> scannedSystemUIDs, Collection<String> detectedSystemUIDs, Map<String, Map<String, Long>> sovereigntyClaims) {
		// These are unmodifiable views over the caller's collections rather than copies, so later
		// changes the caller makes to them still show through.
		this.scannedSystemUIDs = Collections.unmodifiableCollection(scannedSystemUIDs);
		this.detectedSystemUIDs = Collections.unmodifiableCollection(detectedSystemUIDs);
		this.sovereigntyClaims = Collections.unmodifiableMap(sovereigntyClaims);
	}

	public Collection<String> getScannedSystemUIDs() {
		return scannedSystemUIDs;
	}

	public Collection<String> getDetectedSystemUIDs() {
		return detectedSystemUIDs;
	}

	public Map<String, Map<String, Long>> getSovereigntyClaims() {
		return sovereigntyClaims;
	}
}
