/*
 * Pairs a treaty type with the drams it would cost to conclude.
 */
package diaspora.faction.diplomacy;

import java.math.BigInteger;

public class PossibleTreaty {
	private final TreatyType type;
	private final BigInteger costDrams;

	/**
	 * A treaty built without a price costs BigInteger.ZERO.
	 */
	public PossibleTreaty(TreatyType type) {
		this(type, BigInteger.ZERO);
	}

	public PossibleTreaty(TreatyType type, BigInteger costDrams) {
		this.type = type;
		this.costDrams = costDrams;
	}

	public TreatyType getType() {
		return type;
	}

	public BigInteger getCostDrams() {
		return costDrams;
	}

}
