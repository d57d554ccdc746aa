/*
 * Keeps the member set of one alliance and derives collective figures from it: the summed threat,
 * the threat of all enemies, and a peace chance from the members' mean war weariness. Membership
 * changes arrive through addMember and removeMember under the alliance's monitor. Every aggregate
 * works on a copy taken from getMembers, so the calls into factions run without that monitor held.
 */
package diaspora.alliance;

import diaspora.color.GeneralColours;
import diaspora.faction.Faction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A named alliance of factions. Members join and leave through Faction.setAlliance, which keeps
 * this list. Alliances sort by UID.
 */
public class Alliance implements Comparable<Alliance> {
	/** Scales members' mean war weariness (faction AI integer 146) into a chance of peace. */
	public static final double WAR_WEARINESS_FACTOR = 0.003;

	private final String uid;
	private final String name;
	private final GeneralColours allianceColours;
	/**
	 * A TreeSet orders and matches members by Faction.compareTo, which compares UIDs, so
	 * getMembers lists members by UID.
	 */
	private final Set<Faction> members = new TreeSet<Faction>();

	public Alliance(String uid, String name, GeneralColours allianceColours) {
		this.uid = uid;
		this.name = name;
		this.allianceColours = allianceColours;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public GeneralColours getAllianceColours() {
		return allianceColours;
	}

	/**
	 * A copy, sorted.
	 */
	public synchronized Collection<Faction> getMembers() {
		return new ArrayList<Faction>(members);
	}

	public synchronized boolean isMember(Faction faction) {
		return members.contains(faction);
	}

	/**
	 * Called by Faction.setAlliance only.
	 */
	public synchronized void addMember(Faction faction) {
		members.add(faction);
	}

	/**
	 * Called by Faction.setAlliance only.
	 */
	public synchronized void removeMember(Faction faction) {
		members.remove(faction);
	}

	/**
	 * The members' summed threat.
	 */
	public double getThreat() {
		double threat = 0d;
		for (Faction member : getMembers()) {
			threat += member.getThreat();
		}
		return threat;
	}

	/**
	 * The summed threat of every faction hostile to any member, each counted once.
	 */
	public double getHostileThreat() {
		final Set<Faction> hostiles = new HashSet<Faction>();
		// The HashSet counts a faction hostile to several members only once. If two members are
		// both at war with C, C's threat is added a single time.
		for (Faction member : getMembers()) {
			hostiles.addAll(member.getHostileFactions());
		}
		double threat = 0d;
		for (Faction hostile : hostiles) {
			threat += hostile.getThreat();
		}
		return threat;
	}

	/**
	 * The chance, from 0 upwards, that the alliance accepts peace on an assault tick: the members'
	 * mean war weariness times WAR_WEARINESS_FACTOR, as for a single faction.
	 */
	public double getWarWeariness() {
		final Collection<Faction> current = getMembers();
		// With no members the mean would be 0/0, which is NaN as a double, so 0 is returned
		// instead.
		if (current.isEmpty()) {
			return 0d;
		}
		long weariness = 0;
		for (Faction member : current) {
			weariness += member.getAIIntegerValue(146, 0L);
		}
		// The cast applies before the division, so the mean keeps its fraction. Weariness values
		// of 100 and 201 give 150.5, and 150.5 times 0.003 is about 0.45. A member with no stored
		// value counts as 0.
		return (double) weariness / current.size() * WAR_WEARINESS_FACTOR;
	}

	@Override
	public int compareTo(Alliance other) {
		return uid.compareTo(other.uid);
	}

	@Override
	public String toString() {
		return name;
	}
}
