/*
 * Demand whose limit and settled count can both change after construction; all access goes through
 * the instance lock, so getMessage and isBreached each read a consistent pair.
 */
package diaspora.faction.diplomacy.demand;

/**
 * A demand to settle no more than a number of systems; it is breached when the systems settled
 * exceed the limit.
 */
public class ContainmentFactionDemandModel implements FactionDemandModel {
	private int occupiedSystemLimit;
	private int currentOccupied;

	public ContainmentFactionDemandModel(int occupiedSystemLimit, int currentOccupied) {
		this.occupiedSystemLimit = occupiedSystemLimit;
		this.currentOccupied = currentOccupied;
	}

	@Override
	public FactionDemandType getType() {
		return FactionDemandType.Containment;
	}

	@Override
	public synchronized String getMessage() {
		// Singular only at exactly 1: limit 1 with 0 settled gives "Settle no more than 1 system
		// in the Neutral Zone (0 settled)".
		return "Settle no more than " + occupiedSystemLimit + (occupiedSystemLimit == 1 ? " system" : " systems") + " in the Neutral Zone (" + currentOccupied + " settled)";
	}

	public synchronized int getOccupiedSystemLimit() {
		return occupiedSystemLimit;
	}

	public synchronized void setOccupiedSystemLimit(int occupiedSystemLimit) {
		this.occupiedSystemLimit = occupiedSystemLimit;
	}

	public synchronized int getCurrentOccupied() {
		return currentOccupied;
	}

	public synchronized void setCurrentOccupied(int currentOccupied) {
		this.currentOccupied = currentOccupied;
	}

	public synchronized boolean isBreached() {
		// Strictly greater: a limit of 3 is met at 3 settled and breached at 4.
		return currentOccupied > occupiedSystemLimit;
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
