/*
 * Plain enum of legislation kinds; the eight metric constants come in Increase and Decrease pairs,
 * one pair per metric.
 */
package diaspora.faction.diplomacy;

/**
 * What a piece of legislation does: move one government metric by 10 either way, or reform the
 * government. Names are saved and shown as they stand.
 */
public enum LegislationType {
	IncreaseParticipation,
	DecreaseParticipation,
	IncreaseIndividualFreedom,
	DecreaseIndividualFreedom,
	IncreaseRuleOfLaw,
	DecreaseRuleOfLaw,
	IncreaseSecularism,
	DecreaseSecularism,
	ReformGovernment;
}
