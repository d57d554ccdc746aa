/*
 * Counts how many of a foreign faction's systems border ours. incAdjacency is called once per
 * adjacent system.
 */
package diaspora.faction;

/**
 * A foreign faction bordering ours, with the number of its systems adjacent to ours. Sorts with
 * the most adjacent neighbour first, ties broken by faction.
 */
public class FactionNeighbour implements Comparable<FactionNeighbour> {
	private final Faction faction;
	private int adjacency;

	public FactionNeighbour(Faction faction) {
		this.faction = faction;
	}

	public Faction getFaction() {
		return faction;
	}

	public int getAdjacency() {
		return adjacency;
	}

	public void incAdjacency() {
		adjacency++;
	}

	@Override
	public int compareTo(FactionNeighbour other) {
		if (adjacency != other.adjacency) {
			// The order is descending: a neighbour with adjacency 5 returns -1 against one with 3,
			// so it sorts first.
			return other.adjacency > adjacency ? 1 : -1;
		}
		// Equal counts fall back to Faction's own natural ordering.
		return faction.compareTo(other.faction);
	}

	@Override
	public String toString() {
		return faction + " (" + adjacency + ")";
	}
}
