/*
 * Qualifies raw freight by an integer yield. Two instances are equal exactly when their yields
 * match, and the hash is the yield itself, so items at yield 80 merge while items at 80 and 75
 * stay apart.
 */
package diaspora.freight;

/**
 * Yield of an extracted raw resource, 0..100: the percentage of its volume a refinery recovers.
 */
public class RawResourceFreightSubType implements FreightSubType {
	private final int yield;

	public RawResourceFreightSubType(int yield) {
		this.yield = yield;
	}

	public int getYield() {
		return yield;
	}

	@Override
	public String getDescription() {
		return "yield " + yield + "%";
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RawResourceFreightSubType && ((RawResourceFreightSubType) obj).yield == yield;
	}

	@Override
	public int hashCode() {
		return yield;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
