/*
 * Counts a fleet's living members by type class and finds the largest free shipyard space among
 * them. Both figures are taken once at construction, so later changes to the fleet do not show
 * here.
 */
package diaspora.solar.object.fleet.composition;

import diaspora.installation.ShipyardSummary;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of what a fleet is made of: how many members of each type class it has and the
 * largest free shipyard capacity among them, which caps the volume of a hull it can build.
 */
public class DefaultFleetComposition
{
	private final Map<String, Integer> memberClassCounts = new HashMap<String, Integer>();
	private long maxShipyardCapacity = 0;

	public DefaultFleetComposition(Fleet fleet)
	{
		for (FleetMember member : fleet.getConstituents())
		{
			if (member.isDestroyed())
			{
				continue;
			}
			Integer count = memberClassCounts.get(member.getTypeClass());
			memberClassCounts.put(member.getTypeClass(), (count == null) ? 1 : count + 1);
			ShipyardSummary shipyard = member.getShipyardSummary();
			if (shipyard != null)
			{
				// Free space is capacity minus load within one member. Separate members are never
				// added together, so two yards with 40 free each give 40, not 80.
				maxShipyardCapacity = Math.max(maxShipyardCapacity, shipyard.getShipyardCapacity() - shipyard.getShipyardLoad());
			}
		}
	}

	/** Gets the number of members of the given type class. */
	public int getMemberClassCount(String typeClass)
	{
		Integer count = memberClassCounts.get(typeClass);
		// A type class with no living member gives 0 rather than null.
		return (count == null) ? 0 : count;
	}

	/** Gets the largest free shipyard capacity of any one member. */
	public long getMaxShipyardCapacity()
	{
		return maxShipyardCapacity;
	}
}
