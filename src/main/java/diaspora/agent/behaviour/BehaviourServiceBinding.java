/*
 * Immutable pair of the service that bound a behaviour and the client fleet it was bound for. Both
 * references are set at construction, and this class does not check them for null.
 */
package diaspora.agent.behaviour;

import diaspora.agent.service.Service;
import diaspora.solar.object.fleet.Fleet;

/**
 * Records that a behaviour was bound by a service to one client fleet.
 */
public class BehaviourServiceBinding {
	private final Service service;
	private final Fleet client;

	public BehaviourServiceBinding(Service service, Fleet client) {
		this.service = service;
		this.client = client;
	}

	public Service getService() {
		return service;
	}

	public Fleet getClient() {
		return client;
	}
}
