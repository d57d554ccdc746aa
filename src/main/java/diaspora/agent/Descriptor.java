/*
 * Base identity: the UID is fixed at construction, while the name can change without notification
 * or locking; AgentDescriptor adds both.
 */
package diaspora.agent;

/**
 * Identity of an agent, a behaviour or a service: its UID and its name.
 */
public class Descriptor {
	private final String uid;
	private String name;

	public Descriptor(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
