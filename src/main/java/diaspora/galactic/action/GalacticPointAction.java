/*
 * A map action that takes only a point, with no object picked.
 */
package diaspora.galactic.action;

import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;

/**
 * An action performed on a point of the cluster map. See also {@link GalacticObjectAction}.
 */
public interface GalacticPointAction {
	/**
	 * @return the name of the action to be displayed to the user
	 */
	public String getName();

	/**
	 * Takes no location, so validity cannot depend on where the user clicks.
	 */
	public boolean isValid();

	/**
	 * @param location the clicked point, in cluster coordinates
	 * @param clicks the number of clicks (1, 2, ...) performed by the user
	 */
	public void act(Point2D.Double location, int clicks, DiasporaClock clock);
}
