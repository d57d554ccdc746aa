/*
 * Declares what the solar view needs from an object it draws and lets the user pick: its draw
 * order, zoom preferences, its position at a game time and a draw call that can also report a hit.
 */
package diaspora.solar;

import diaspora.solar.object.LabelProperties;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An object that the {@link SolarCanvas} draws and that the user can pick on it.
 */
public interface Pickable
{
	/** Whether the object is drawn whatever the player knows of its system. */
	public boolean isAlwaysVisible();

	public void setPicked(boolean picked);

	public int getDrawDepth();

	public double getPreferredMagnifyFactor();

	public double getDisplayNameZoomFactor();

	public AffineTransform getPositionalTransform(long time);

	public long getLastDrawnMillis();

	/**
	 * SolarCanvas makes this call once per object per frame and passes the same labels list and
	 * bounds to every object, so labels are collected here and drawn after all objects. It treats
	 * true as a hit on rectToLayoutWithin, which it leaves null when only painting.
	 */
	public boolean drawSelf(Graphics2D g, long gameTime, long lastDrawnMillis, double magnifyFactor,
		Rectangle rectToLayoutWithin, Rectangle clipBounds, FontMetrics metrics, List<LabelProperties> labels, Rectangle2D.Double bounds);
}
