package diaspora.solar.object.fleet.engagement;

import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.Random;

/**
 * One fleet's side in an {@link AutoEngagement}: its damage per hit comes from the fleet's threat
 * and its damage capacity from the volume of its members, each varied by the fortunes of the day
 * (plus or minus 10%).
 */
public class Force
{
	private final AutoEngagementEffectors effectors;
	private final double damageCapacity;

	public Force(Fleet fleet, Random random)
	{
		double volume = 0;
		for (FleetMember member : fleet.getConstituents())
		{
			if (!member.isDestroyed())
			{
				volume += member.getVolume();
			}
		}
		this.damageCapacity = volume * (0.9 + random.nextDouble() * 0.2);
		this.effectors = new AutoEngagementEffectors(fleet.getThreat() * (0.9 + random.nextDouble() * 0.2));
	}

	public AutoEngagementEffectors getAutoEngagementEffectors()
	{
		return effectors;
	}

	/** Gets the damage the force can take before it is destroyed. */
	public double getDamageCapacity()
	{
		return damageCapacity;
	}
}
