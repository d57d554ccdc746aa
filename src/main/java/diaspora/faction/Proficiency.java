package diaspora.faction;

/**
 * A field of knowledge in which factions differ. Each value in a FactionKnowledge is a multiplier,
 * 1 being the human baseline.
 */
public enum Proficiency {
	/** Scales the yield of resource extraction. */
	ExtractionYield;
}
