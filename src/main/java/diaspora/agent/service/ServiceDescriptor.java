package diaspora.agent.service;

/**
 * Identity of a service: its UID and its name.
 */
public class ServiceDescriptor {
	private final String uid;
	private String name;

	public ServiceDescriptor(String uid, String name) {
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
