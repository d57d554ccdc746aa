/*
 * Pairs a treaty type with the time it took effect, both final.
 */
package diaspora.faction.diplomacy;

/**
 * An active treaty and the time it came into force.
 */
public class Treaty {
	private final TreatyType type;
	/**
	 * Same millans clock as the OpinionModifier time stamps.
	 */
	private final long creationTimeMillans;

	public Treaty(TreatyType type, long creationTimeMillans) {
		this.type = type;
		this.creationTimeMillans = creationTimeMillans;
	}

	public TreatyType getType() {
		return type;
	}

	public long getCreationTimeMillans() {
		return creationTimeMillans;
	}

	@Override
	public String toString() {
		return type.toString();
	}
}
