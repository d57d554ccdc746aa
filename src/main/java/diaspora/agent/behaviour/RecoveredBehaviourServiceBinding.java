/*
 * Holds a service UID and a client fleet UID read from a save, and turns them into a live binding
 * once the recovery lookup can resolve both. The UIDs are final and never change after
 * construction, so recover can be called again with other pages.
 */
package diaspora.agent.behaviour;

import diaspora.agent.service.Service;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

/**
 * A service binding read from a saved game, held by UIDs until recovery resolves them.
 */
public class RecoveredBehaviourServiceBinding {
	private final String serviceUID;
	private final String clientUID;

	public RecoveredBehaviourServiceBinding(String serviceUID, String clientUID) {
		this.serviceUID = serviceUID;
		this.clientUID = clientUID;
	}

	public String getServiceUID() {
		return serviceUID;
	}

	public String getClientUID() {
		return clientUID;
	}

	/**
	 * @return the binding, or null if the service or the fleet is gone
	 */
	public BehaviourServiceBinding recover(RecoveryYellowPages pages) {
		Service service = pages.getService(serviceUID);
		Fleet client = pages.getFleet(clientUID);
		// Both ends must resolve; a missing service or fleet yields null rather than a half-filled
		// binding.
		if (service == null || client == null) {
			return null;
		}
		return new BehaviourServiceBinding(service, client);
	}
}
