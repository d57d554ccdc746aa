/*
 * Targets via getWeakest, with ties going to the earliest listed hostile; complete orders
 * orbitPrimary only for a fleet that was not destroyed, as finish calls it either way.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * Tackle and interdiction fleets pin down the lightest intruders, weakest first, and orbit the
 * primary once the system is clear.
 */
public class DefaultTackleInterceptAI extends AbstractInterceptAI {

	public DefaultTackleInterceptAI(AbstractClassicFactionController owner,
			DiasporaContext context, Faction faction, Fleet fleet) {
		super(owner, context, faction, fleet);
	}

	@Override
	protected Fleet selectTarget(List<Fleet> hostiles) {
		return getWeakest(hostiles);
	}

	@Override
	protected void complete() {
		if (!fleet.isDestroyed()) {
			owner.orbitPrimary(fleet);
		}
	}

}
