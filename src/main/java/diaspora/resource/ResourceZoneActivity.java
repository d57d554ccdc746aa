/*
 * Mutable counter for one zone: incExtracted adds tonnage, and reset opens a new period with a new
 * rate and the count at zero.
 */
package diaspora.resource;

/**
 * Tonnage extracted from one resource zone since the manager's last tick, and the extraction rate
 * modifier in force.
 */
public class ResourceZoneActivity {
	private double currentExtractionRate;
	private long extracted;

	public ResourceZoneActivity(double currentExtractionRate) {
		this.currentExtractionRate = currentExtractionRate;
	}
	public void incExtracted(long tonnage) {
		// Tonnage accumulates until reset; two calls with 40 and 60 leave 100.
		extracted += tonnage;
	}
	public long getExtracted() {
		return extracted;
	}
	/**
	 * True when anything was extracted since the last reset.
	 */
	public boolean isTouched() {
		// A zero total, including right after reset, reads as untouched.
		return extracted > 0;
	}
	/**
	 * Starts a new period with nothing extracted at the given rate.
	 */
	public void reset(double currentExtractionRate) {
		this.currentExtractionRate = currentExtractionRate;
		this.extracted = 0;
	}
	public double getCurrentExtractionRate() {
		return currentExtractionRate;
	}
	public void setCurrentExtractionRate(double currentExtractionRate) {
		this.currentExtractionRate = currentExtractionRate;
	}
}
