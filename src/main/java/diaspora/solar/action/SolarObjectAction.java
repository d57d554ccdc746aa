package diaspora.solar.action;

import diaspora.solar.object.SolarObject;
import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Interface for actions which can be performed on a {@link SolarObject}.  See also {@link SolarPointAction}.
 */
public interface SolarObjectAction extends SolarAction
{
	/**
	 * Indicates whether the action is valid for given clicked location and target object
	 * 
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 * @param target the target object on which the action could be performed
	 * @return <code>true</code> if the action can be performed on the target object, <code>false</code> otherwise
	 */
	public boolean isValidTarget(int clicks, SolarObject target);

	/**
	 * Retrieves the list of parameters that can be used to perform the action
	 * 
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 * @param target the target object on which the action could be performed
	 * @return the list of parameters that can be used to supply the action
	 */
	public List<Object> getParameters(int clicks, SolarObject target);

	/**
	 * Perform the action
	 * 
	 * @param location the clicked location
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 * @param target the object on which the action is to be performed
	 * @param parameter the parameter with which to supply the action
	 * @param datebase the simulation clock
	 */
	public void act(Point2D.Double location, int clicks, SolarObject target, Object parameter, DiasporaClock datebase);
}
