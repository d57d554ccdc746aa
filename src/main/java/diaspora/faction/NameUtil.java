/*
 * Only Roman numeral conversion, done greedily from the largest value down.
 */
package diaspora.faction;

/**
 * Helpers for building names.
 */
public final class NameUtil {
	/**
	 * Paired by index with NUMERALS and sorted in descending order. The subtractive pairs such as
	 * 900 and 4 are included, so the greedy loop never writes four of a symbol below M.
	 */
	private static final int[] VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] NUMERALS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	private NameUtil() {
	}

	/**
	 * Roman numerals for a positive number, e.g. 3 gives "III" and 14 gives "XIV". Zero or a
	 * negative number has no numeral and gives the decimal digits instead.
	 */
	public static String toRomanNumerals(int number) {
		if (number <= 0) {
			return Integer.toString(number);
		}
		final StringBuilder builder = new StringBuilder();
		int remaining = number;
		for (int i = 0; i < VALUES.length; i++) {
			// Trace for 1994: M leaves 994, CM leaves 94, XC leaves 4 and IV leaves 0, giving
			// "MCMXCIV". There is no upper bound, so 4000 gives "MMMM".
			while (remaining >= VALUES[i]) {
				builder.append(NUMERALS[i]);
				remaining -= VALUES[i];
			}
		}
		return builder.toString();
	}
}
