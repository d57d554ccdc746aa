/*
 * Chooses through getWeakest plus a threat check; complete orders orbitRandom only for a fleet
 * that was not destroyed.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * A scout only picks fights it can win: it engages the weakest intruder when that one's threat is
 * below its own. Otherwise, and once the system is clear, it goes back to drifting between
 * random orbits.
 */
public class DefaultScoutInterceptAI extends AbstractInterceptAI {

	public DefaultScoutInterceptAI(AbstractClassicFactionController owner,
			DiasporaContext context, Faction faction, Fleet fleet) {
		super(owner, context, faction, fleet);
	}

	@Override
	protected Fleet selectTarget(List<Fleet> hostiles) {
		final Fleet weakest = getWeakest(hostiles);
		// The list is never empty, so weakest is never null. Equal threats refuse the fight: own
		// 10 against weakest 10 gives null, and the AI ends.
		if (weakest.getThreat() < fleet.getThreat()) {
			return weakest;
		}
		return null;
	}

	@Override
	protected void complete() {
		if (!fleet.isDestroyed()) {
			owner.orbitRandom(fleet);
		}
	}

}
