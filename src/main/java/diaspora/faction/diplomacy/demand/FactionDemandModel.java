/*
 * Implemented per kind of demand to give its type and display text.
 */
package diaspora.faction.diplomacy.demand;

/**
 * What a demand asks for, and the text shown for it.
 */
public interface FactionDemandModel {
	FactionDemandType getType();

	String getMessage();
}
