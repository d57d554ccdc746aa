/*
 * Keeps proficiency multipliers in an EnumMap guarded by the object's monitor. A missing entry
 * reads as the shared default of 1.0. getValues returns a copy, and the copy constructor builds
 * its table from that copy, so two tables never share a map.
 */
package diaspora.faction;

import java.util.EnumMap;
import java.util.Map;

/**
 * A faction's proficiency multipliers. A proficiency not set reads as 1 (no effect).
 */
public class FactionKnowledge {
	/**
	 * The same Double instance is returned for every unset proficiency.
	 */
	private static final Double DEFAULT_VALUE = 1d;

	private final EnumMap<Proficiency, Number> values = new EnumMap<Proficiency, Number>(Proficiency.class);

	public FactionKnowledge() {
	}

	public FactionKnowledge(Map<Proficiency, ? extends Number> values) {
		// Values are taken as given, with no range check. An EnumMap accepts null values, and get
		// reads a null back as the default.
		this.values.putAll(values);
	}

	/**
	 * Copies another knowledge table, so a faction can change its own without touching its group's
	 * defaults.
	 */
	public FactionKnowledge(FactionKnowledge other) {
		// other's lock is held only while getValues copies its map. Later sets on either table do
		// not reach the other.
		this(other.getValues());
	}

	public synchronized Number get(Proficiency proficiency) {
		final Number value = values.get(proficiency);
		// A proficiency mapped to null also reads as 1.
		return value == null ? DEFAULT_VALUE : value;
	}

	public synchronized void set(Proficiency proficiency, Number value) {
		values.put(proficiency, value);
	}

	public synchronized Map<Proficiency, Number> getValues() {
		return new EnumMap<Proficiency, Number>(values);
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
