/*
 * Used as the key of FactionGovernmentMetrics and as the metric a MetricRange bounds.
 */
package diaspora.faction;

/**
 * The four political metrics of a faction, each held between 0 and 99. Declaration order is the
 * order Government and the EnumMaps iterate in.
 */
public enum GovernmentMetric {
	Participation,
	IndividualFreedom,
	RuleOfLaw,
	Secularism;
}
