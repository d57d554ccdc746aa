/*
 * Targets via getStrongest, with ties going to the earliest listed hostile; complete orders
 * orbitPrimary only for a surviving fleet, since finish calls it for a destroyed one too.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * A system guard engages the most threatening intruder first and returns to orbit the primary
 * once the system is clear.
 */
public class DefaultGuardInterceptAI extends AbstractInterceptAI {

	public DefaultGuardInterceptAI(AbstractClassicFactionController owner,
			DiasporaContext context, Faction faction, Fleet fleet) {
		super(owner, context, faction, fleet);
	}

	@Override
	protected Fleet selectTarget(List<Fleet> hostiles) {
		return getStrongest(hostiles);
	}

	@Override
	protected void complete() {
		if (!fleet.isDestroyed()) {
			owner.orbitPrimary(fleet);
		}
	}

}
