/*
 * A fixed snapshot of one relation: its attitude, hostility flag and opinion, plus the relation it
 * came from. SelfFactionRelation keeps one such instance, set to allied, not hostile and opinion
 * 100.
 */
package diaspora.faction.diplomacy;

import diaspora.faction.Attitude;

public class RelationSummary {
	private final FactionRelation relation;
	private final Attitude attitude;
	private final boolean hostile;
	private final int opinion;

	public RelationSummary(FactionRelation relation, Attitude attitude, boolean hostile, int opinion) {
		this.relation = relation;
		this.attitude = attitude;
		this.hostile = hostile;
		this.opinion = opinion;
	}

	public FactionRelation getRelation() {
		return relation;
	}

	public Attitude getAttitude() {
		return attitude;
	}

	public boolean isHostile() {
		return hostile;
	}

	public int getOpinion() {
		return opinion;
	}
	
}
