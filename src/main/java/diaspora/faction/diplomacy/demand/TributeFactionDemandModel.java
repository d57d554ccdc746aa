/*
 * Tracks a tribute demand: a fixed required amount and a running delivered total, both BigInteger.
 * The delivered side is changed and read under the object's lock.
 */
package diaspora.faction.diplomacy.demand;

import java.math.BigInteger;

/**
 * A demand for tribute worth a number of drams; deliveries add to the value delivered.
 */
public class TributeFactionDemandModel implements FactionDemandModel {
	private final BigInteger requiredDrams;
	private BigInteger deliveredDrams;

	public TributeFactionDemandModel(BigInteger requiredDrams, BigInteger deliveredDrams) {
		this.requiredDrams = requiredDrams;
		this.deliveredDrams = deliveredDrams;
	}

	@Override
	public FactionDemandType getType() {
		return FactionDemandType.Tribute;
	}

	@Override
	public String getMessage() {
		return "Deliver tribute worth " + requiredDrams + " drams";
	}

	public BigInteger getRequiredDrams() {
		return requiredDrams;
	}

	public synchronized BigInteger getDeliveredDrams() {
		return deliveredDrams;
	}

	public synchronized void addDelivered(BigInteger drams) {
		// BigInteger is immutable, so the total is replaced with a new sum.
		deliveredDrams = deliveredDrams.add(drams);
	}

	public synchronized boolean isFilled() {
		// Delivering more than required still counts as filled.
		return deliveredDrams.compareTo(requiredDrams) >= 0;
	}

	/**
	 * The share delivered, from 0 to 1.
	 */
	public synchronized double getFilledProportion() {
		// A required amount of zero or less counts as fully delivered, which also avoids dividing
		// by zero.
		if (requiredDrams.signum() <= 0) {
			return 1d;
		}
		final double proportion = deliveredDrams.doubleValue() / requiredDrams.doubleValue();
		// Delivered 30 of 120 gives 0.25; 150 of 120 is clamped to 1.
		return Math.max(0d, Math.min(1d, proportion));
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
