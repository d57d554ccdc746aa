/*
 * Keeps a faction's government metrics in an EnumMap guarded by the object's monitor. Every write
 * goes through set, so every stored value is clamped. That includes values copied in by the map
 * constructor. isSet tells an unset metric apart from one set to 0, which get cannot do.
 * getMetrics hands out a copy, so callers cannot change the stored values.
 */
package diaspora.faction;

import java.util.EnumMap;
import java.util.Map;

/**
 * A faction's current value of each government metric, clamped to 0..99. An unset metric reads
 * as 0.
 */
public class FactionGovernmentMetrics {
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 99;

	private final EnumMap<GovernmentMetric, Integer> metrics;

	public FactionGovernmentMetrics() {
		this(new EnumMap<GovernmentMetric, Integer>(GovernmentMetric.class));
	}

	/**
	 * Entries are copied through set, so a saved value of 120 is stored as 99, and the caller's
	 * map is not kept.
	 */
	public FactionGovernmentMetrics(EnumMap<GovernmentMetric, Integer> metrics) {
		this.metrics = new EnumMap<GovernmentMetric, Integer>(GovernmentMetric.class);
		for (Map.Entry<GovernmentMetric, Integer> entry : metrics.entrySet()) {
			set(entry.getKey(), entry.getValue());
		}
	}

	public synchronized int get(GovernmentMetric metric) {
		final Integer value = metrics.get(metric);
		return value == null ? 0 : value;
	}

	public synchronized void set(GovernmentMetric metric, int value) {
		// Clamp example: -5 is stored as 0 and 150 as 99.
		metrics.put(metric, Math.max(MIN_VALUE, Math.min(MAX_VALUE, value)));
	}

	public synchronized boolean isSet(GovernmentMetric metric) {
		return metrics.containsKey(metric);
	}

	/**
	 * Adds delta to the metric, clamped, and returns the new value.
	 */
	public synchronized int increment(GovernmentMetric metric, int delta) {
		set(metric, get(metric) + delta);
		// The value is read back after set, so the caller sees the clamped result: 95 plus 10
		// returns 99, not 105. Monitors are reentrant, so the read, add and write all happen under
		// one lock.
		return get(metric);
	}

	/**
	 * A copy of the values set, in metric order, for saving.
	 */
	public synchronized EnumMap<GovernmentMetric, Integer> getMetrics() {
		return new EnumMap<GovernmentMetric, Integer>(metrics);
	}

	@Override
	public synchronized String toString() {
		return metrics.toString();
	}
}
