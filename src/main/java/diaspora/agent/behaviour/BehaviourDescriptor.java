/*
 * Behaviour identity; it adds only its own type to Descriptor, so renames fire no events.
 */
package diaspora.agent.behaviour;

import diaspora.agent.Descriptor;

/**
 * Identity of a behaviour: its UID and its name.
 */
public class BehaviourDescriptor extends Descriptor {

	public BehaviourDescriptor(String uid, String name) {
		super(uid, name);
	}
}
