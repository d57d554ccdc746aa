/*
 * Describes an action in three parts: a validity test, an optional list of choices and the act
 * itself. All three take the same click count and target, so one click can be asked about in each.
 */
package diaspora.galactic.action;

import diaspora.galactic.object.GalacticObject;
import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * An action performed on a {@link GalacticObject} picked on the cluster map. See also
 * {@link GalacticPointAction}.
 */
public interface GalacticObjectAction {
	/**
	 * @return the name of the action to be displayed to the user
	 */
	public String getName();

	/**
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 * @param target the object on which the action could be performed
	 */
	public boolean isValidTarget(int clicks, GalacticObject target);

	/**
	 * @return the parameters the user may choose from, or null if the action takes none
	 */
	public List<Object> getParameters(int clicks, GalacticObject target);

	/**
	 * Also gets the clicked location and a clock, next to the chosen parameter.
	 */
	public void act(Point2D.Double location, int clicks, GalacticObject target, Object parameter, DiasporaClock clock);
}
