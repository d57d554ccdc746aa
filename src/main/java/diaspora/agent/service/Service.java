/*
 * Acts as a template that turns each fleet in a target system into its own Behaviour and registers
 * those behaviours with the owning agent. It holds the template parts (system, precondition, task,
 * utility, switching cost and postcondition), which init and recover forward to and which
 * bindBehaviour specialises to one fleet. On each tick it resolves the system, drops behaviours
 * for fleets that are destroyed or gone, binds new ones, then adds or removes each with the agent
 * by its own precondition. Most accessors and tick hold the lock from BigLock, and init must run
 * before tick, because tick and setState use the agent.
 */
package diaspora.agent.service;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourServiceBinding;
import diaspora.agent.condition.Condition;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.IdleAgentTask;
import diaspora.agent.task.TaskEditor;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Service implements TaskEditor {
	
	/**
	 * Supplies the UID and name; setName writes into the descriptor rather than into this object.
	 */
	private final ServiceDescriptor descriptor;
	/**
	 * When set, tick only reports Suspended and binds nothing.
	 */
	private boolean suspended;
	/**
	 * Defaults to the local system constant; tick binds behaviours only for fleets in the model
	 * this evaluates to.
	 */
	private SystemTerm system = new LocalSystemConstant();
	private Condition precondition = new Condition();
	/**
	 * The idle task and the zero utility and switching cost stay in place until the setters
	 * replace them.
	 */
	private AgentTask task = new IdleAgentTask();
	private NumberTerm utility =  new NumberConstant(0.0);
	private NumberTerm switchingCost = new NumberConstant(0.0);
	private BeliefChangeSet postcondition = new BeliefChangeSet();
	private Agent agent;
	/**
	 * Changed only through setState, which notifies the agent on each real transition.
	 */
	private ServiceState state;
	private DiasporaContext context;
	/**
	 * Holds one bound Behaviour per client fleet; entries leave when their fleet leaves or is
	 * destroyed, when the system is unmonitored or missing, or on setSuspended.
	 */
	private Map<Fleet, Behaviour> behaviours = new HashMap<Fleet, Behaviour>();
	
	public Service(ServiceDescriptor descriptor) {
		// A new service starts Inactive.
		this(descriptor, ServiceState.Inactive);
	}
	
	public Service(ServiceDescriptor descriptor, ServiceState state) {
		this.descriptor = descriptor;
		this.state = state;
	}
	
	public SystemTerm getSystem() {
		return system;
	}

	public void setSystem(SystemTerm system) {
		this.system = system;
	}

	

	public NumberTerm getUtility() {
		return utility;
	}

	/**
	 * Only swaps the template; existing behaviours keep their old bound utility until
	 * rebindUtility runs.
	 */
	public void setUtility(NumberTerm utility) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.utility = utility;
		} finally {
			lock.unlock();
		}
	}

	public NumberTerm getSwitchingCost() {
		return switchingCost;
	}

	/**
	 * As with utility, bound behaviours see the new cost only after rebindSwitchingCost.
	 */
	public void setSwitchingCost(NumberTerm switchingCost) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.switchingCost = switchingCost;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stores the context, which bindBehaviour uses for behaviour UIDs, and the agent that receives
	 * behaviours, then initialises each template part against that agent.
	 */
	public void init(DiasporaContext context, Agent agent) {		
		this.context = context;
		
		this.agent = agent;

		system.init(agent);
		precondition.init(agent);
		task.init(context, agent);
		utility.init(agent);
		switchingCost.init(agent);
		postcondition.init(agent);
	}
	
	
	/**
	 * Registers a behaviour built elsewhere; tick keeps it while its fleet stays in the system and
	 * removes it otherwise.
	 */
	public void addClientBehaviour(Fleet fleet, Behaviour behaviour) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			behaviours.put(fleet, behaviour);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Only drops the map entry; agent.removeBehaviour is not called here.
	 */
	public void removeClientBehaviour(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			behaviours.remove(fleet);
		} finally {
			lock.unlock();
		}
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getUID() {
		return descriptor.getUID();
	}

	public String getName() {
		return descriptor.getName();
	}

	public void setName(String name) {
		descriptor.setName(name);
	}

	/**
	 * Passes the recovery lookup to each template part in the same order that init uses.
	 */
	public void recover(RecoveryYellowPages pages) {
		system.recover(pages);
		precondition.recover(pages);
		task.recover(pages);
		utility.recover(pages);
		switchingCost.recover(pages);
		postcondition.recover(pages);
	}
	
	private static boolean equals(Double d1, Double d2) {
		if (d1 == null) {
			return d2 == null;
		} else if (d2 == null) {
			return false;
		} else {
			return d1.equals(d2);
		}
	}

	public void tick() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A suspended service skips all binding; setSuspended has already cleared the
			// bindings.
			if (suspended) {
				setState(ServiceState.Suspended);
			} else {
				int activeBehaviours = 0;
				SolarModel systemModel = system.evaluate();
				// A missing model, or a volume the player does not monitor, tears down every
				// binding, so activeBehaviours stays zero and the state ends Inactive.
				if (systemModel == null || systemModel.getVolume().isPlayerMonitored() == false) {
					for(Behaviour b : behaviours.values()) {
						agent.removeBehaviour(b);
					}
					behaviours.clear();
				} else {
					//Drop behaviours whose fleet was destroyed or is no longer in the system
					Set<Fleet> models = systemModel.getFleets();
					
					// An explicit iterator lets entries be removed during traversal without a
					// ConcurrentModificationException.
					Iterator<Map.Entry<Fleet, Behaviour>> i = behaviours.entrySet().iterator();
					while(i.hasNext()) {
						Map.Entry<Fleet, Behaviour> kv = i.next();
						Fleet fleet = kv.getKey();
						Behaviour behaviour = kv.getValue();
						if (fleet.isDestroyed() || models.contains(fleet) == false) {
							agent.removeBehaviour(behaviour);
							i.remove();
						}
					}
					
					for(Fleet fleet : models) {
						// Skips the fleet the agent itself manages, so that fleet is never bound
						// as a client.
						if (fleet == agent.getManaging()) {
							continue;
						}
						
						Behaviour behaviour = behaviours.get(fleet);
						if (behaviour == null) {
							
								behaviour = bindBehaviour(fleet);
								behaviours.put(fleet, behaviour);
						} else {
								// Existing behaviours only get their display name refreshed, which
								// picks up renames; service "Patrol" with fleet "Alpha" gives
								// "Patrol [Alpha]".
								behaviour.setName(descriptor.getName() + " [" + fleet.getName() + "]");
						}
					}
					
					
					// Each bound behaviour is added while its own fleet-bound precondition holds
					// and removed otherwise; three bound with two passing gives activeBehaviours 2
					// and state Active.
					for(Behaviour behaviour : behaviours.values()) {
	
						if (behaviour.getPrecondition().evaluate()) {
							agent.addBehaviour(behaviour);	
							activeBehaviours++;
						} else {
							agent.removeBehaviour(behaviour);						
						}
					}
				}
				if (activeBehaviours > 0) {
					setState(ServiceState.Active);
				} else {
					setState(ServiceState.Inactive);
				}
			}
		} finally {
			lock.unlock();
		}

	}
	
	/**
	 * The lock comes from the static BigLock accessor rather than from this instance; because it
	 * is reentrant, tick can call setState while already holding it.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Clears every binding on any call, whether suspending or resuming, so after a resume the next
	 * tick rebinds from scratch.
	 */
	public void setSuspended(boolean suspended) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = suspended;
			for(Behaviour b : behaviours.values()) {
				agent.removeBehaviour(b);
			}
			behaviours.clear();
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

	public void setPrecondition(Condition precondition) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.precondition = precondition;
		} finally {
			lock.unlock();
		}
	}

	public Condition getPrecondition() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return precondition;
		} finally {
			lock.unlock();
		}
	}

	public void setPostcondition(BeliefChangeSet postcondition) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.postcondition = postcondition;
		} finally {
			lock.unlock();
		}
	}

	public BeliefChangeSet getPostcondition() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return postcondition;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setTask(AgentTask task) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.task = task;
		} finally {
			lock.unlock();
		}
	}

	public AgentTask getTask() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return task;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Fires the agent's change event only on an actual transition, passing the old and new state;
	 * agent must already be set by init.
	 */
	public void setState(ServiceState state) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final ServiceState previous = this.state;
			if (this.state != state) {
				this.state = state;
				this.agent.fireServiceStateChanged(this, previous, state);
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Removes every bound behaviour from the agent but leaves the map and the state untouched.
	 */
	public void destroy() {
		for(Behaviour b : behaviours.values()) {
			agent.removeBehaviour(b);
		}
	}

	public ServiceState getState() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return state;
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public String toString() {
		return descriptor.getName();
	}

	/**
	 * Copies each template part into a service built on the given descriptor and initialises it
	 * with this service's context and agent; bindings, state and suspension are not carried over,
	 * so the copy starts Inactive with no behaviours.
	 */
	public Service copy(ServiceDescriptor descriptor) {
		Service copy = new Service(descriptor);
		
		copy.system = (SystemTerm) this.system.copy();
		copy.precondition = this.precondition.copy();
		copy.task = this.task.copy();
		copy.utility = (NumberTerm) this.utility.copy();
		copy.switchingCost = (NumberTerm) this.switchingCost.copy();
		copy.postcondition = this.postcondition.copy();
		
		copy.init(this.context, this.agent);

		return copy;
	}

	/**
	 * Builds one fleet-specific behaviour with a fresh UID from the context and the name "Service
	 * [Fleet]", binds each template part to the fleet, links it back to this service, and
	 * initialises it; the result is neither stored nor added to the agent here, because tick does
	 * that.
	 */
	public Behaviour bindBehaviour(Fleet fleet) {
		Behaviour result = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), descriptor.getName() + " [" + fleet.getName() + "]"));
		result.setPrecondition(precondition.bindFleetClient(fleet));
		result.setTask(task.bindFleetClient(fleet));
		result.setUtility((NumberTerm) utility.bindFleetClient(fleet));
		result.setSwitchingCost((NumberTerm) switchingCost.bindFleetClient(fleet));
		result.setPostcondition(postcondition.bindFleetClient(fleet));
		result.setServiceBinding(new BehaviourServiceBinding(this, fleet));
		result.init(context, agent);
		return result;
	}

	
	/**
	 * Pushes the current utility template into every existing behaviour, re-bound per fleet; the
	 * rebind methods below do the same for their own part.
	 */
	public void rebindUtility() {
		for(Map.Entry<Fleet, Behaviour> kv : behaviours.entrySet()) {
			Behaviour behaviour = kv.getValue();
			Fleet fleet = kv.getKey();
			
			behaviour.setUtility((NumberTerm)utility.bindFleetClient(fleet));
		}
	}
	public void rebindSwitchingCost() {
		for(Map.Entry<Fleet, Behaviour> kv : behaviours.entrySet()) {
			Behaviour behaviour = kv.getValue();
			Fleet fleet = kv.getKey();
			
			behaviour.setSwitchingCost((NumberTerm)switchingCost.bindFleetClient(fleet));
		}
	}
	public void rebindPrecondition() {
		for(Map.Entry<Fleet, Behaviour> kv : behaviours.entrySet()) {
			Behaviour behaviour = kv.getValue();
			Fleet fleet = kv.getKey();
			
			behaviour.setPrecondition(precondition.bindFleetClient(fleet));
		}
	}
	public void rebindPostcondition() {
		for(Map.Entry<Fleet, Behaviour> kv : behaviours.entrySet()) {
			Behaviour behaviour = kv.getValue();
			Fleet fleet = kv.getKey();
			
			behaviour.setPostcondition(postcondition.bindFleetClient(fleet));
		}
	}
	
	public void rebindTask() {
		for(Map.Entry<Fleet, Behaviour> kv : behaviours.entrySet()) {
			Behaviour behaviour = kv.getValue();
			Fleet fleet = kv.getKey();
			
			behaviour.setTask(task.bindFleetClient(fleet));
		}
	}

	/**
	 * True if any template part, including the system term, references the variable; evaluation
	 * stops at the first match.
	 */
	public boolean depends(String variableName) {
		return precondition.depends(variableName) ||
				task.depends(variableName) ||
				utility.depends(variableName) ||
				switchingCost.depends(variableName) ||
				postcondition.depends(variableName) ||
				system.depends(variableName);
	}
	
	/**
	 * Runs the same check against faction variables.
	 */
	public boolean dependsFactionVariable(String variableName) {
		return precondition.dependsFactionVariable(variableName) ||
				task.dependsFactionVariable(variableName) ||
				utility.dependsFactionVariable(variableName) ||
				switchingCost.dependsFactionVariable(variableName) ||
				postcondition.dependsFactionVariable(variableName) ||
				system.dependsFactionVariable(variableName);
	}

}
