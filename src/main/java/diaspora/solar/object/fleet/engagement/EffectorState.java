/*
 * Enumerates the display states of an engagement effector, each with a fixed background and
 * foreground colour. Only the idle state exists, shown as a light grey background with a black
 * foreground.
 */
package diaspora.solar.object.fleet.engagement;

import java.awt.Color;

/**
 * The state of an effector (a weapon or defence) in an engagement, with the colours it is shown
 * in.
 */
public enum EffectorState
{
	Idle(new Color(224, 224, 224), Color.BLACK);

	private final Color primaryColor;
	private final Color secondaryColor;

	private EffectorState(Color primaryColor, Color secondaryColor)
	{
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	/** Gets the background colour. */
	public Color getPrimaryColor()
	{
		return primaryColor;
	}

	/** Gets the foreground colour. */
	public Color getSecondaryColor()
	{
		return secondaryColor;
	}
}
