/*
 * Maps an opinion to its named band by comparing it with each constant's lower bound.
 */
package diaspora.faction.diplomacy;

/**
 * Words for bands of opinion, from -100 to 100. Each constant holds the lowest opinion of its
 * band.
 */
public enum OpinionDescriptor {
	/**
	 * Integer.MIN_VALUE lets Loathing catch everything below -59, including values past -100.
	 */
	Loathing(Integer.MIN_VALUE),
	Antagonistic(-59),
	Unfriendly(-29),
	Indifferent(-9),
	Cordial(10),
	Friendly(30),
	Congenial(60);

	private final int lowest;

	private OpinionDescriptor(int lowest) {
		this.lowest = lowest;
	}

	public int getLowest() {
		return lowest;
	}

	public static OpinionDescriptor getDescriptor(int opinion) {
		final OpinionDescriptor[] descriptors = values();
		// Scans from the highest band down, so the first bound met wins: -10 fails Indifferent's
		// -9 and lands in Unfriendly, while -60 falls through to index 0, which is never tested.
		for (int i = descriptors.length - 1; i > 0; i--) {
			if (opinion >= descriptors[i].lowest) {
				return descriptors[i];
			}
		}
		return descriptors[0];
	}
}
