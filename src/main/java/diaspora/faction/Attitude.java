/*
 * Lists the attitudes one faction can hold towards another, each tied to a fixed colour that
 * getPrimaryColor returns for drawing.
 */
package diaspora.faction;

import java.awt.Color;

/**
 * How one faction stands towards another, in the precedence order DefaultFactionRelation uses:
 * unseen, hostile (at war), allied (same alliance), neutral (non-aggression pact), unregulated.
 */
public enum Attitude {
	Unseen(new Color(128, 128, 128)),
	Hostile(new Color(255, 64, 64)),
	Allied(new Color(64, 160, 255)),
	Neutral(new Color(96, 224, 96)),
	Unregulated(new Color(255, 200, 0));

	private final Color primaryColor;

	private Attitude(Color primaryColor) {
		this.primaryColor = primaryColor;
	}

	public Color getPrimaryColor() {
		return primaryColor;
	}
}
