/*
 * Lists the star classes in a fixed order and marks which of them can hold indigenous life.
 */
package diaspora.galactic.generator;

/**
 * Spectral classes of the stars the generator places; Q is a black hole.
 */
public enum StarType {
	E, B, A, F, G, K, M, D, L, T, Y, Q;

	/**
	 * Only the F, G, K and M classes are long-lived and mild enough for indigenous life.
	 */
	public boolean canSupportLife() {
		switch(this) {
		case F:
		case G:
		case K:
		case M:
			return true;
		default:
			return false;
		}
	}
}
