/*
 * Demand whose type and message are both final and set at construction; getMessage and toString
 * return the same string.
 */
package diaspora.faction.diplomacy.demand;

/**
 * A demand described by its type and a fixed message.
 */
public class DefaultFactionDemandModel implements FactionDemandModel {
	private final FactionDemandType type;
	private final String message;

	public DefaultFactionDemandModel(FactionDemandType type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public FactionDemandType getType() {
		return type;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
