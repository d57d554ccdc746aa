package diaspora.solar.action;

import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;

/**
 * Interface for actions which can be performed on the two-dimensional coordinates defined by a {@link Point2D.Double}.  See also {@link SolarObjectAction}.
 */
public interface SolarPointAction extends SolarAction
{
	/**
	 * Indicates whether the action is valid
	 * 
	 * @return <code>true</code> if the action can be performed, <code>false</code> otherwise
	 */
	public boolean isValid();

	/**
	 * Perform the action
	 * 
	 * @param location the clicked location
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 * @param datebase the simulation clock
	 */
	public void act(Point2D.Double location, int clicks, DiasporaClock datebase);
}
