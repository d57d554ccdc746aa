package diaspora.agent.behaviour;

/**
 * Identity of a behaviour: its UID and its name.
 */
public class BehaviourDescriptor {
	private final String uid;
	private String name;

	public BehaviourDescriptor(String uid, String name) {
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
