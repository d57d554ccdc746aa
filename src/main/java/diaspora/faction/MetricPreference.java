/*
 * MetricRange also reuses these constants to report a change's alignment.
 */
package diaspora.faction;

/**
 * The direction a government prefers one of its metrics to move.
 */
public enum MetricPreference {
	Increase,
	Neutral,
	Decrease;
}
