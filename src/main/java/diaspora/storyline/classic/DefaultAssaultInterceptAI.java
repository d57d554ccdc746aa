/*
 * Targets through getStrongest, so ties go to the first listed hostile. complete calls
 * resetAssault without checking isDestroyed, unlike the guard, scout and tackle variants, so the
 * controller also receives destroyed fleets.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * An assault fleet engages the strongest defender first. Once the system is clear it hands the
 * fleet back to its controller's resetAssault, which moves on to the next hostile system or home.
 */
public class DefaultAssaultInterceptAI extends AbstractInterceptAI {

	public DefaultAssaultInterceptAI(AbstractClassicFactionController owner,
			DiasporaContext context, Faction faction, Fleet fleet) {
		super(owner, context, faction, fleet);
	}

	@Override
	protected Fleet selectTarget(List<Fleet> hostiles) {
		return getStrongest(hostiles);
	}

	@Override
	protected void complete() {
		owner.resetAssault(fleet);
	}

}
