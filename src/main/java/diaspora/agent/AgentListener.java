/*
 * Set of callbacks that Agent fires under BigLock for each change to its fleet, state, behaviours
 * and services. A bulk replacement arrives as one call with a copy of the new list, not as
 * separate add and remove calls.
 */
package diaspora.agent;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * Hears of changes to an agent. On registration the listener is sent an image of the agent.
 */
public interface AgentListener {

	/**
	 * Sent once, when the listener is added, with the current fleet or null and copies of both
	 * lists.
	 */
	public void agentImage(Agent agent, Fleet fleet, List<Behaviour> behaviours, List<Service> services);

	/**
	 * Either fleet may be null.
	 */
	public void agentManagingChanged(Agent agent, Fleet oldFleet, Fleet newFleet);

	public void agentStateChanged(Agent agent, AgentState oldState, AgentState newState);

	public void behaviourAdded(Agent agent, Behaviour behaviour);

	public void behaviourRemoved(Agent agent, Behaviour behaviour);

	/**
	 * Sent after setBehaviours, with a copy of the new list.
	 */
	public void behavioursChanged(Agent agent, List<Behaviour> behaviours);

	/**
	 * @param value the effective utility of the behaviour, null if it has none
	 */
	public void behaviourStateChanged(Agent agent, Behaviour behaviour, BehaviourState oldState, BehaviourState newState, Double value);

	public void serviceAdded(Agent agent, Service service);

	public void serviceRemoved(Agent agent, Service service);

	/**
	 * Sent after setServices, with a copy of the new list.
	 */
	public void servicesChanged(Agent agent, List<Service> services);

	public void serviceStateChanged(Agent agent, Service service, ServiceState oldState, ServiceState newState);
}
