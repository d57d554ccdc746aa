/*
 * Six plain constants with no behaviour of their own.
 */
package diaspora.faction.diplomacy;

/**
 * The kinds of treaty between two factions. Names are saved as they stand.
 */
public enum TreatyType {
	War,
	Armistice,
	NonAggressionPact,
	Trade,
	CulturalExchange,
	Restitution;
}
