/*
 * Immutable rule for one metric. getResistance and getBaseProbability both sort a proposed change
 * with getAlignment, then penalise a change whose result falls outside min..max. The alignment
 * reuses MetricPreference: Increase means the change goes the preferred way, and Decrease means it
 * goes against it.
 */
package diaspora.faction;

/**
 * The values of one metric a government tolerates (min to max, inclusive) and the direction it
 * prefers the metric to move. A change in the preferred direction meets little resistance and is
 * likely to pass; a change against it, or out of the range, meets more and is less likely.
 */
public class MetricRange {
	private final GovernmentMetric metric;
	private final int min;
	private final int max;
	private final MetricPreference preference;

	public MetricRange(GovernmentMetric metric, int min, int max, MetricPreference preference) {
		this.metric = metric;
		this.min = min;
		this.max = max;
		this.preference = preference;
	}

	public GovernmentMetric getMetric() {
		return metric;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public MetricPreference getPreference() {
		return preference;
	}

	public boolean inRange(int value) {
		return value >= min && value <= max;
	}

	/**
	 * 1 for a change in the preferred direction, 2 for a neutral metric, 3 against the preference;
	 * a change that leaves the range adds 2.
	 */
	public int getResistance(int value, int change) {
		int resistance;
		switch (getAlignment(change)) {
		case Increase:
			resistance = 1;
			break;
		case Decrease:
			resistance = 3;
			break;
		default:
			resistance = 2;
		}
		// The range test is on the resulting value. With max 60, value 50 and change +15, the
		// result of 65 is out of range. With an Increase preference the resistance is then 1 + 2 =
		// 3.
		if (!inRange(value + change)) {
			resistance += 2;
		}
		return resistance;
	}

	/**
	 * Percent chance, 0 to 100: 70 in the preferred direction, 50 for a neutral metric, 30 against
	 * the preference; a change that leaves the range is a third as likely.
	 */
	public int getBaseProbability(int value, int change) {
		int probability;
		switch (getAlignment(change)) {
		case Increase:
			probability = 70;
			break;
		case Decrease:
			probability = 30;
			break;
		default:
			probability = 50;
		}
		if (!inRange(value + change)) {
			// Integer division: 70 becomes 23, 50 becomes 16 and 30 becomes 10.
			probability /= 3;
		}
		return Math.max(0, Math.min(100, probability));
	}

	/**
	 * Increase when the change goes the preferred way, Decrease when it goes against it, Neutral
	 * when the metric has no preference or there is no change.
	 */
	private MetricPreference getAlignment(int change) {
		// A change of 0 counts as Neutral even when the metric has a preference. It gives
		// resistance 2 and, while in range, 50 percent.
		if (change == 0 || preference == MetricPreference.Neutral) {
			return MetricPreference.Neutral;
		}
		final boolean up = change > 0;
		// Example: preference Decrease with change -3. Here up is false and (preference ==
		// Increase) is false, so they are equal and the change counts as aligned.
		if (up == (preference == MetricPreference.Increase)) {
			return MetricPreference.Increase;
		}
		return MetricPreference.Decrease;
	}

	@Override
	public String toString() {
		return metric + " " + min + ".." + max + " (" + preference + ")";
	}
}
