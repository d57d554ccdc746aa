package diaspora.faction.diplomacy;

/**
 * Events between factions that other factions react to.
 */
public enum DiplomaticEventType {
	/** The agent traded with the object. */
	Commerce,
	/** The agent gave aid to the object. */
	ForeignAid,
	/** The agent opened fire on the object. */
	Hostilities,
	/** A combat ended; the attachment is a CombatConclusionAttachment. */
	CombatConclusion,
	/** The agent broke the neutral zone treaty. */
	ViolationNeutralZone;
}
