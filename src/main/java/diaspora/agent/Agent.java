/*
 * Each of the agent's public methods takes BigLock, and the private helpers expect it to be held
 * already. Services may call addBehaviour and removeBehaviour while they tick, so every loop that
 * calls out iterates a snapshot of the list. The fleet side is kept by AgentLink, which calls
 * setManaging. Listeners hear every change and get an image of the agent when they register. init
 * must precede the first tick, and recover follows loading.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.info.InfoGenerator;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An agent of a faction, managing at most one fleet. Each tick it ticks its services, which add
 * and remove the behaviours they bind, then rates every behaviour: the one with the highest
 * effective utility becomes Active and issues its task to the managed fleet, the other eligible
 * ones become Pending, those without an effective utility Inactive.
 * State is guarded by the process-wide BigLock.
 */
public class Agent {
	private static final Logger logger = Logger.getLogger(Agent.class.getName());

	private final AgentDescriptor descriptor;
	private Faction faction;
	private DiasporaContext context;
	/**
	 * The fleet that tasks are issued to; while null, no behaviour can become Active.
	 */
	private Fleet managing;
	/**
	 * The user's switch; while true, tick returns at once.
	 */
	private boolean suspended;
	/**
	 * Changed only through setState, so listeners hear each transition exactly once.
	 */
	private AgentState state = AgentState.Idle;
	/**
	 * Replaced wholesale when a saved agent is read; init and recover go to whichever set is held
	 * at the time.
	 */
	private BeliefSet beliefSet = new BeliefSet();
	private final List<Behaviour> behaviours = new ArrayList<Behaviour>();
	private final List<Service> services = new ArrayList<Service>();
	/**
	 * Iterated directly while firing, so callbacks must not add or remove listeners.
	 */
	private final List<AgentListener> listeners = new LinkedList<AgentListener>();
	/**
	 * Created lazily by getInfoGenerator; until then fireInfoUpdated does nothing.
	 */
	private AgentInfoGenerator infoGenerator;
	/**
	 * UID of the managed fleet as read from a save, until recover links the fleet.
	 */
	private String recoveredManagingUID;

	public Agent(AgentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Binds the agent, its beliefs, behaviours and services to the context and its faction. Must
	 * run before the first tick.
	 */
	public void init(DiasporaContext context, Faction faction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.context = context;
			this.faction = faction;
			beliefSet.init(this);
			// Only the behaviours and services already held are initialized here. Ones added later
			// must be initialized by whoever adds them, as AgentListPanel does for a new service
			// before it calls addService.
			for (Behaviour behaviour : behaviours) {
				behaviour.init(context, this);
			}
			for (Service service : services) {
				service.init(context, this);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Caches the UID of the fleet the agent managed when saved.
	 */
	public void setRecoveredManagingUID(String fleetUID) {
		this.recoveredManagingUID = fleetUID;
	}

	/**
	 * The cached UID of the managed fleet, until recover links it; null after.
	 */
	public String getRecoveredManagingUID() {
		return recoveredManagingUID;
	}

	/**
	 * Rebinds references after loading, and links the agent to the fleet it managed.
	 */
	public void recover(RecoveryYellowPages pages) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The field is cleared whether or not the fleet was found. A second recover therefore
			// does not relink, and an unknown UID leaves the agent without a fleet.
			if (recoveredManagingUID != null) {
				Fleet fleet = pages.getFleet(recoveredManagingUID);
				if (fleet != null) {
					fleet.setAgent(this);
				}
				recoveredManagingUID = null;
			}
			beliefSet.recover(pages);
			for (Service service : services) {
				service.recover(pages);
			}
			for (Behaviour behaviour : behaviours) {
				behaviour.recover(pages);
			}
		} finally {
			lock.unlock();
		}
	}

	public AgentDescriptor getDescriptor() {
		return descriptor;
	}

	public String getUID() {
		return descriptor.getUID();
	}

	public String getName() {
		return descriptor.getName();
	}

	public Faction getFaction() {
		return faction;
	}

	public BeliefSet getBeliefSet() {
		return beliefSet;
	}

	/**
	 * Replaces the belief set, as when a saved agent is read.
	 */
	public void setBeliefSet(BeliefSet beliefSet) {
		this.beliefSet = beliefSet;
	}

	public Fleet getManaging() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return managing;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Called by the fleet's agent link. The task of the active behaviour is withdrawn from the old
	 * fleet; the next tick issues it to the new one.
	 */
	public void setManaging(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Fleet old = managing;
			// For the same fleet there is no demotion and no listener event.
			if (old == fleet) {
				return;
			}
			// A copy is iterated so that list changes made from inside setState cannot disturb the
			// loop.
			for (Behaviour behaviour : new ArrayList<Behaviour>(behaviours)) {
				if (behaviour.getState() == BehaviourState.Active) {
					// The behaviour is demoted to Pending rather than Inactive, so the next tick
					// can pick it again and issue its task to the new fleet.
					behaviour.setState(BehaviourState.Pending);
				}
			}
			managing = fleet;
			for (AgentListener l : listeners) {
				l.agentManagingChanged(this, old, fleet);
			}
		} finally {
			lock.unlock();
		}
	}

	public AgentState getState() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return state;
		} finally {
			lock.unlock();
		}
	}

	public boolean isSuspended() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return suspended;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Suspending stops the active behaviour and marks every behaviour Suspended; resuming leaves
	 * the behaviours to the next tick.
	 */
	public void setSuspended(boolean suspended) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = suspended;
			if (suspended) {
				// Every behaviour is marked Suspended, including the Inactive ones.
				for (Behaviour behaviour : new ArrayList<Behaviour>(behaviours)) {
					behaviour.setState(BehaviourState.Suspended);
				}
				setState(AgentState.Suspended);
			} else {
				// Resuming only makes the agent Idle; its behaviours stay Suspended until the next
				// tick gives each one a state again.
				setState(AgentState.Idle);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Fires only on a real change; every caller holds the lock.
	 */
	private void setState(AgentState state) {
		AgentState old = this.state;
		if (old != state) {
			this.state = state;
			for (AgentListener l : listeners) {
				l.agentStateChanged(this, old, state);
			}
		}
	}

	/**
	 * One round of arbitration; see the class comment. Does nothing while suspended.
	 */
	public void tick() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (suspended) {
				return;
			}
			// Services run first, so the behaviours they add or remove this tick are already
			// reflected in the snapshot rated below.
			for (Service service : new ArrayList<Service>(services)) {
				service.tick();
			}
			List<Behaviour> current = new ArrayList<Behaviour>(behaviours);
			// Runs parallel to current; a null slot means the behaviour has no effective utility
			// or its rating threw.
			Double[] utilities = new Double[current.size()];
			Behaviour best = null;
			Double bestUtility = null;
			for (int i = 0; i < current.size(); i++) {
				Behaviour behaviour = current.get(i);
				try {
					utilities[i] = behaviour.tick();
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Behaviour " + behaviour.getName() + " of agent " + getName() + " cannot be rated", e);
					utilities[i] = null;
				}
				// Strict greater-than keeps the first of equal utilities: with ratings 0.5, 0.8,
				// 0.8 the second behaviour wins. Any non-null rating, even -2.0, beats having no
				// candidate. Suspended behaviours are rated but never chosen.
				if (utilities[i] != null && !behaviour.isSuspended() && (bestUtility == null || utilities[i] > bestUtility)) {
					best = behaviour;
					bestUtility = utilities[i];
				}
			}
			// Without a fleet no task can be issued, so nothing becomes Active.
			if (managing == null) {
				// Ratings were still computed, so the losers below get Pending or Inactive from
				// them.
				best = null;
			}
			// The others are stopped before the best one starts its task.
			for (int i = 0; i < current.size(); i++) {
				Behaviour behaviour = current.get(i);
				if (behaviour == best) {
					continue;
				}
				// A behaviour's own suspended flag takes precedence over its rating.
				if (behaviour.isSuspended()) {
					behaviour.setState(BehaviourState.Suspended);
				} else if (utilities[i] == null) {
					behaviour.setState(BehaviourState.Inactive);
				} else {
					behaviour.setState(BehaviourState.Pending);
				}
			}
			if (best != null) {
				// This runs after every other behaviour has been set, so only one task runs on the
				// fleet at a time.
				best.setState(BehaviourState.Active);
			}
			// A task that ends at once leaves the best behaviour Inactive again.
			setState((best != null && best.getState() == BehaviourState.Active) ? AgentState.Active : AgentState.Idle);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return a copy of the behaviours the agent chooses among
	 */
	public List<Behaviour> getBehaviours() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<Behaviour>(behaviours);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Does nothing if the behaviour is already there; services call this every tick.
	 */
	public void addBehaviour(Behaviour behaviour) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// contains compares with equals; a repeated call fires no event.
			if (behaviours.contains(behaviour)) {
				return;
			}
			behaviours.add(behaviour);
			for (AgentListener l : listeners) {
				l.behaviourAdded(this, behaviour);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stops the behaviour's task if it runs. Does nothing for a behaviour the agent does not hold.
	 */
	public void removeBehaviour(Behaviour behaviour) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!behaviours.remove(behaviour)) {
				return;
			}
			// Setting Inactive ends a running task; the call is skipped when the behaviour is
			// already Inactive, so no redundant transition fires.
			if (behaviour.getState() != BehaviourState.Inactive) {
				behaviour.setState(BehaviourState.Inactive);
			}
			for (AgentListener l : listeners) {
				l.behaviourRemoved(this, behaviour);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the behaviours, as when a saved agent is read.
	 */
	public void setBehaviours(List<Behaviour> behaviours) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Old behaviours missing from the new list are destroyed. The ones kept, and the ones
			// new to the agent, are not initialized here.
			for (Behaviour behaviour : this.behaviours) {
				if (!behaviours.contains(behaviour)) {
					behaviour.destroy();
				}
			}
			this.behaviours.clear();
			this.behaviours.addAll(behaviours);
			// getBehaviours takes the held lock again, which reentrancy allows, and gives
			// listeners a copy that cannot change the agent.
			List<Behaviour> image = getBehaviours();
			for (AgentListener l : listeners) {
				l.behavioursChanged(this, image);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return a copy of the services
	 */
	public List<Service> getServices() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<Service>(services);
		} finally {
			lock.unlock();
		}
	}

	public void addService(Service service) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (services.contains(service)) {
				return;
			}
			services.add(service);
			for (AgentListener l : listeners) {
				l.serviceAdded(this, service);
			}
		} finally {
			lock.unlock();
		}
		// Runs after the lock is released; it rebuilds the agent window, if one was ever created,
		// so it shows one panel per service.
		fireInfoUpdated();
	}

	/**
	 * The service's behaviours are removed from the agent with it.
	 */
	public void removeService(Service service) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!services.remove(service)) {
				return;
			}
			// destroy runs before listeners hear of the removal.
			service.destroy();
			for (AgentListener l : listeners) {
				l.serviceRemoved(this, service);
			}
		} finally {
			lock.unlock();
		}
		fireInfoUpdated();
	}

	/**
	 * Replaces the services, as when a saved agent is read.
	 */
	public void setServices(List<Service> services) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The old services are dropped without destroy, and the new ones are not initialized
			// here.
			this.services.clear();
			this.services.addAll(services);
			List<Service> image = getServices();
			for (AgentListener l : listeners) {
				l.servicesChanged(this, image);
			}
		} finally {
			lock.unlock();
		}
		fireInfoUpdated();
	}

	/**
	 * Sends the listener an image of the agent at once.
	 */
	public void addAgentListener(AgentListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add(listener);
			// The image is sent while the lock is still held, so no change can fall between
			// registration and the image.
			listener.agentImage(this, managing, getBehaviours(), getServices());
		} finally {
			lock.unlock();
		}
	}

	public void removeAgentListener(AgentListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}

	public void fireBehaviourStateChanged(Behaviour behaviour, BehaviourState oldState, BehaviourState newState, Double utility) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (AgentListener l : listeners) {
				l.behaviourStateChanged(this, behaviour, oldState, newState, utility);
			}
			// A task that ends between ticks leaves the agent with nothing running
			if (oldState == BehaviourState.Active && newState != BehaviourState.Active && state == AgentState.Active) {
				setState(AgentState.Idle);
			}
		} finally {
			lock.unlock();
		}
	}

	public void fireServiceStateChanged(Service service, ServiceState oldState, ServiceState newState) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (AgentListener l : listeners) {
				l.serviceStateChanged(this, service, oldState, newState);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the content of the agent window: the agent panel and one panel per service
	 */
	public InfoGenerator getInfoGenerator() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (infoGenerator == null) {
				// Made once and reused; its constructor registers it as a listener of this agent's
				// descriptor.
				infoGenerator = new AgentInfoGenerator(context, this);
			}
			return infoGenerator;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the field without the lock; the service mutators call it right after releasing the
	 * lock.
	 */
	private void fireInfoUpdated() {
		if (infoGenerator != null) {
			infoGenerator.fireUpdated();
		}
	}

	@Override
	public String toString() {
		return descriptor.getName();
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
