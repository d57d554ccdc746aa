/*
 * Holds one event between two factions in four final fields, set by the constructors and returned
 * unchanged by the getters.
 */
package diaspora.faction.diplomacy;

import diaspora.faction.Faction;

/**
 * Something the agent faction did to the object faction, with an optional attachment carrying the
 * details (see DiplomaticEventType).
 */
public class DiplomaticEvent {
	private final DiplomaticEventType type;
	private final Faction agent;
	private final Faction object;
	/**
	 * Null whenever the three-argument constructor was used; otherwise its class depends on the
	 * type, and for CombatConclusion the enum names CombatConclusionAttachment.
	 */
	private final Object attachment;

	public DiplomaticEvent(DiplomaticEventType type, Faction agent, Faction object) {
		this(type, agent, object, null);
	}

	public DiplomaticEvent(DiplomaticEventType type, Faction agent, Faction object, Object attachment) {
		this.type = type;
		this.agent = agent;
		this.object = object;
		this.attachment = attachment;
	}

	public DiplomaticEventType getType() {
		return type;
	}

	public Faction getAgent() {
		return agent;
	}

	public Faction getObject() {
		return object;
	}

	public Object getAttachment() {
		return attachment;
	}

	@Override
	public String toString() {
		// Gives, for example, "Hostilities [A -> B]" using each faction's own toString; the
		// attachment is left out.
		return type + " [" + agent + " -> " + object + "]";
	}
}
