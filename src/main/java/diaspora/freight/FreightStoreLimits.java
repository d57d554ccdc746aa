/*
 * Stores optional per-type values keyed by FreightType: a limit, import and export thresholds in
 * basis points, and a minimum and maximum price. Every getter and setter is synchronized on the
 * instance, so values may be read and written from different threads. Getters return null for
 * anything unset, and the nullable setters clear an entry through the shared put helper.
 */
package diaspora.freight;

import java.util.EnumMap;

/**
 * A named set of per-type cargo limits, such as the faction's "Seed" limits that fleets refer to by
 * ID. Limits and thresholds are in basis points: 10000 is the whole capacity of a store. Each value
 * is null while unset; a type without a limit is unlimited.
 */
public class FreightStoreLimits {
	private final String id;
	private final EnumMap<FreightType, Integer> bpLimits = new EnumMap<FreightType, Integer>(FreightType.class);
	private final EnumMap<FreightType, Integer> bpImportThresholds = new EnumMap<FreightType, Integer>(FreightType.class);
	private final EnumMap<FreightType, Integer> bpExportThresholds = new EnumMap<FreightType, Integer>(FreightType.class);
	private final EnumMap<FreightType, Long> minPrices = new EnumMap<FreightType, Long>(FreightType.class);
	private final EnumMap<FreightType, Long> maxPrices = new EnumMap<FreightType, Long>(FreightType.class);

	public FreightStoreLimits(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/**
	 * Takes a primitive int, so it can set a limit but never clear one; 2500 would allow a quarter
	 * of the store's capacity.
	 */
	public synchronized void setBPLimit(FreightType type, int bpLimit) {
		bpLimits.put(type, bpLimit);
	}

	public synchronized Integer getBPLimit(FreightType type) {
		return bpLimits.get(type);
	}

	public synchronized void setBPImportThreshold(FreightType type, Integer bpThreshold) {
		put(bpImportThresholds, type, bpThreshold);
	}

	public synchronized Integer getBPImportThreshold(FreightType type) {
		return bpImportThresholds.get(type);
	}

	public synchronized void setBPExportThreshold(FreightType type, Integer bpThreshold) {
		put(bpExportThresholds, type, bpThreshold);
	}

	public synchronized Integer getBPExportThreshold(FreightType type) {
		return bpExportThresholds.get(type);
	}

	/**
	 * Both prices are stored under one hold of the lock; a null clears only its own side, so a
	 * type may have just a minimum or just a maximum.
	 */
	public synchronized void setLimitPrices(FreightType type, Long minPrice, Long maxPrice) {
		put(minPrices, type, minPrice);
		put(maxPrices, type, maxPrice);
	}

	public synchronized Long getMinPrice(FreightType type) {
		return minPrices.get(type);
	}

	public synchronized Long getMaxPrice(FreightType type) {
		return maxPrices.get(type);
	}

	/**
	 * Removing on null, rather than storing null, makes cleared and never-set entries alike: the
	 * getters return null for both.
	 */
	private static <V> void put(EnumMap<FreightType, V> map, FreightType type, V value) {
		if (value == null) {
			map.remove(type);
		} else {
			map.put(type, value);
		}
	}
}
