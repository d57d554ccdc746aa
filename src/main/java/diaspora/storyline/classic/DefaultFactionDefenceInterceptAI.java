/*
 * Targets via getStrongest, with ties going to the earliest listed hostile. Its complete differs
 * from the guard's only in removing the AI string value first, and both steps are skipped once the
 * fleet is destroyed.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * A faction defence fleet engages the most threatening intruder first. Once the system is clear
 * it drops its jump target (key 111) and orbits the primary, free to be called elsewhere by a
 * system threat tick.
 */
public class DefaultFactionDefenceInterceptAI extends AbstractInterceptAI {

	public DefaultFactionDefenceInterceptAI(
			AbstractClassicFactionController owner, DiasporaContext context,
			Faction faction, Fleet fleet) {
		super(owner, context, faction, fleet);
	}

	@Override
	protected Fleet selectTarget(List<Fleet> hostiles) {
		return getStrongest(hostiles);
	}

	@Override
	protected void complete() {
		if (!fleet.isDestroyed()) {
			fleet.removeAIStringValue(111);
			owner.orbitPrimary(fleet);
		}
	}

}
