package diaspora.solar.action;

/**
 * Interface to mark an action which can be performed on a {@link SolarObject} or on the location represented by a {@link Point2D.Double}
 * 
 * @see SolarObjectAction 
 * @see SolarPointAction
 */
public interface SolarAction
{
	/**
	 * 
	 * @return the name of the action to be displayed to the user
	 */
	public String getName();
}
