package diaspora.faction.diplomacy.demand;

/**
 * The kinds of demand a faction makes of another.
 */
public enum FactionDemandType {
	/** Settle no more systems than the limit. */
	Containment,
	/** Stop extracting resources in a system. */
	MiningViolation,
	/** Deliver tribute by the deadline. */
	Tribute,
	/** Withdraw from a system claimed by the demanding faction. */
	Encroachment;
}
