package diaspora.storyline.classic;

import diaspora.faction.FactionController;
import diaspora.solar.object.fleet.Fleet;

/**
 * A faction controller of the classic storyline. Beyond the general contract it chooses the
 * route constraint its fleets jump under.
 */
public interface ClassicFactionController extends FactionController {

	/**
	 * The route constraint passed to Fleet.generalJump for this fleet's jumps.
	 */
	String getRouteConstraint(Fleet fleet);

}
