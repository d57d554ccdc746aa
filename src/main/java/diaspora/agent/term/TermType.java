/*
 * Enumerates the kinds of value a term can produce; editors and parameter slots use these to say
 * which terms fit where.
 */
package diaspora.agent.term;

/**
 * The type of value a term evaluates to. Persisted by name.
 */
public enum TermType {
	Attitude,
	Designation,
	Faction,
	Fleet,
	FleetList,
	FreightType,
	FreightTypeSet,
	Manifest,
	MiningResourceType,
	AsteroidBeltType,
	Number,
	Orbitable,
	Predicate,
	String,
	System,
	SystemList
}
