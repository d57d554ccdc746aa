/*
 * Builds a table of shared opinion values once, when the class loads, labelling each with
 * OpinionDescriptor; lookups index it at opinion + 100.
 */
package diaspora.faction.diplomacy;

/**
 * An opinion between -100 and 100 with its descriptor. getValue clamps and shares one instance per
 * opinion.
 */
public class OpinionValue {
	public static final int MIN_OPINION = -100;
	public static final int MAX_OPINION = 100;

	/**
	 * 201 slots cover -100 to 100 inclusive.
	 */
	private static final OpinionValue[] VALUES = new OpinionValue[MAX_OPINION - MIN_OPINION + 1];
	static {
		for (int opinion = MIN_OPINION; opinion <= MAX_OPINION; opinion++) {
			VALUES[opinion - MIN_OPINION] = new OpinionValue(OpinionDescriptor.getDescriptor(opinion), opinion);
		}
	}

	private final OpinionDescriptor descriptor;
	private final int opinion;

	public OpinionValue(OpinionDescriptor descriptor, int opinion) {
		this.descriptor = descriptor;
		this.opinion = opinion;
	}

	public static OpinionValue getValue(int opinion) {
		// Out-of-range input is clamped before indexing: 150 reads index 200 (opinion 100), and
		// -300 reads index 0 (opinion -100).
		return VALUES[Math.max(MIN_OPINION, Math.min(MAX_OPINION, opinion)) - MIN_OPINION];
	}

	public OpinionDescriptor getDescriptor() {
		return descriptor;
	}

	public int getOpinion() {
		return opinion;
	}

	@Override
	public String toString() {
		return descriptor + " (" + opinion + ")";
	}
}
