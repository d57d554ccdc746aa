/*
 * Holds the results of an orbit entry calculation: entry speed, final turn centre and final turn
 * heading.
 */
package diaspora.solar.object;

import java.awt.geom.Point2D;

public class OrbitalEntryParameters
{
	public final double speed;
	/**
	 * Only the reference is final; the point object itself can still be changed.
	 */
	public final Point2D.Double finalTurnCentre;
	public final double finalTurnTheta;
	
	public OrbitalEntryParameters(	double speed, Point2D.Double finalTurnCentre,
									double finalTurnTheta)
	{
		this.speed = speed;
		this.finalTurnCentre = finalTurnCentre;
		this.finalTurnTheta = finalTurnTheta;
	}
}
