/*
 * Immutable pair of a UID and a name, fixed at construction and read back through two getters.
 */
package diaspora.solar.object.fleet;

/**
 * What a new fleet is made from: its UID and name.
 */
public class FleetDescriptor {

	private final String uid;
	private final String name;

	public FleetDescriptor(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
