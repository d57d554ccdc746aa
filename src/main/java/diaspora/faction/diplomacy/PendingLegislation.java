/*
 * Holds one proposed policy change: its policy text, type, parameter and fixed resistance, plus a
 * probability and an influence total that can change while it is pending. getDeadlineProgress
 * turns the creation and deadline times, together with the context clock, into the value the
 * pending-legislation table shows.
 */
package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.renderer.DeadlineProgress;

public class PendingLegislation {
	/**
	 * Both times are in millans, the same unit the context clock returns from getTimeInMillans.
	 */
	private final long createdMillans;
	private final long deadlineMillans;
	private final String policy;
	private final LegislationType type;
	private final String parameter;
	/**
	 * Resistance is final once built, while probability and influenceSpent have setters and can
	 * change.
	 */
	private final int resistance;
	private int probability;
	private int influenceSpent;
	
	public PendingLegislation(long createdMillans, long deadlineMillans, String policy, LegislationType type, String parameter, int resistance, int probability) {
		// A new proposal starts with no influence spent.
		this(createdMillans, deadlineMillans, policy, type, parameter, resistance, probability, 0);
	}

	public PendingLegislation(long createdMillans, long deadlineMillans, String policy, LegislationType type, String parameter, int resistance, int probability, int influenceSpent) {
		this.createdMillans = createdMillans;
		this.deadlineMillans = deadlineMillans;
		this.policy = policy;
		this.type = type;
		this.parameter = parameter;
		this.resistance = resistance;
		this.probability = probability;
		this.influenceSpent = influenceSpent;
	}

	public int getProbability() {
		return probability;
	}
	
	public void setProbability(int probability) {
		this.probability = probability;
	}
	
	public String getPolicy() {
		return policy;
	}
	
	public LegislationType getType() {
		return type;
	}
	
	public String getParameter() {
		return parameter;
	}
	
	public int getInfluenceSpent() {
		return influenceSpent;
	}
	
	public void setInfluenceSpent(int influenceSpent) {
		this.influenceSpent = influenceSpent;
	}
	
	/**
	 * Adds to the running total rather than replacing it. A negative amount lowers it.
	 */
	public void incInfluenceSpent(int amount) {
		this.influenceSpent += amount;
	}
	
	public int getResistance() {
		return resistance;
	}

	public long getCreatedMillans() {
		return createdMillans;
	}

	public long getDeadlineMillans() {
		return deadlineMillans;
	}

	/**
	 * A deadline of 0 marks legislation with no deadline. The table's deadline cell then gets
	 * null.
	 */
	public DeadlineProgress getDeadlineProgress(DiasporaContext context) {
		if ( deadlineMillans == 0 ) return null;
		// Passes the current clock time, the full span and the deadline. For example, created at
		// 1000 with a deadline of 5000 gives a span of 4000.
		return DeadlineProgress.getProgress(context.getClock().getTimeInMillans(), deadlineMillans-createdMillans, deadlineMillans);
	}
	
	
	
	
}
