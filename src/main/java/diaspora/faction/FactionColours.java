/*
 * Builds a faction's extra colours once, from its primary colour, on top of the general colour
 * set.
 */
package diaspora.faction;

import diaspora.color.GeneralColours;

import java.awt.Color;

/**
 * A faction's colours, all derived from its primary colour: a darker secondary colour, a faint
 * range colour to fill the area its systems watch on the map, and a stronger faded colour for the
 * edge of that area.
 */
public class FactionColours extends GeneralColours {
	private final Color secondaryColor;
	private final Color rangeColor;
	private final Color fadedColor;

	public FactionColours(Color primaryColor) {
		super(primaryColor);
		// darker() scales each RGB component by 0.7, so a red of 200 becomes 140.
		this.secondaryColor = primaryColor.darker();
		// An alpha of 24 out of 255 is under a tenth opaque, and the primary colour's own alpha is
		// dropped.
		this.rangeColor = new Color(primaryColor.getRed(), primaryColor.getGreen(), primaryColor.getBlue(), 24);
		this.fadedColor = new Color(primaryColor.getRed(), primaryColor.getGreen(), primaryColor.getBlue(), 96);
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}

	public Color getRangeColor() {
		return rangeColor;
	}

	public Color getFadedColor() {
		return fadedColor;
	}
}
