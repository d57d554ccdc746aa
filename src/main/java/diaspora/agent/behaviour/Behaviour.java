package diaspora.agent.behaviour;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.condition.Condition;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.IdleAgentTask;
import diaspora.agent.task.TaskEditor;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A behaviour of an agent. It is eligible while its precondition holds and is rated by its
 * utility (plus its switching cost while it is active). When activated it issues its task to
 * the fleet managed by the agent; when that task completes, its postcondition is written to
 * the agent's belief set.
 * State is guarded by the process-wide BigLock.
 */
public class Behaviour
implements TaskEditor, FleetTaskCallback {
    private final BehaviourDescriptor descriptor;
    /**
     * While set, the behaviour has no effective utility.
     */
    private boolean suspended;
    /**
     * These properties have the following significance...
     * <P>precondition: Must hold for the behaviour to have an effective utility</P>
     * <P>task: Produces the fleet task executed while the behaviour is active</P>
     * <P>utility: The rating of the behaviour</P>
     * <P>switchingCosts: Added to the utility while the behaviour is active</P>
     * <P>postcondition: The belief changeset applied when the task completes</P>
     */
    private Condition precondition = new Condition();
    private AgentTask task = new IdleAgentTask();
    private NumberTerm utility = new NumberConstant(0.0);
    private NumberTerm switchingCosts = new NumberConstant(0.0);
    private BeliefChangeSet postcondition = new BeliefChangeSet();
    /**
     * The owning agent.
     */
    private Agent agent;
    /**
     * State of the behaviour
     */
    private BehaviourState state;
    /**
     * The game context; supplies the clock.
     */
    private DiasporaContext context;
    /**
     * The fleet task most recently issued by this behaviour.
     */
    private FleetTask executing = null;
    /**
     * The effective utility computed on the last tick. A value of
     * "null" indicates that the behaviour is suspended, its
     * precondition does not hold or its utility could not be
     * evaluated.
     */
    private Double effectiveUtility = null;
    /**
     * Clock time at which the behaviour's task last completed.
     */
    private long lastActiveTimeMillans = 0;
    /**
     * Flag which is set if the utility has changed.
     */
    private boolean utilityChanged = false;
    /**
     * Recovery cache of the behaviour's service binding
     */
    private RecoveredBehaviourServiceBinding recoveredServiceBinding = null;
    /**
     * The binding of this behaviour to a service.
     */
    private BehaviourServiceBinding serviceBinding = null;

    public Behaviour(BehaviourDescriptor descriptor) {
        this(descriptor, BehaviourState.Inactive);
    }

    /**
     * Constructing in Active does not issue a task. A later setState(Active) sees no change and
     * restarts the task only if the fleet has none.
     */
    public Behaviour(BehaviourDescriptor descriptor, BehaviourState state) {
        this.descriptor = descriptor;
        this.state = state;
    }

    /**
     * Caches a recovered bound service.
     * @param recoveredServiceBinding
     */
    public void setRecoveredServiceBinding(RecoveredBehaviourServiceBinding recoveredServiceBinding) {
        this.recoveredServiceBinding = recoveredServiceBinding;
    }

    /**
     * @return The cached recovered service binding, or null.
     */
    public RecoveredBehaviourServiceBinding getRecoveredServiceBinding() {
        return recoveredServiceBinding;
    }

    /**
     * @return The service binding of the behaviour.
     */
    public BehaviourServiceBinding getServiceBinding() {
        return serviceBinding;
    }

    /**
     * Assigns the service binding.
     * @param serviceBinding
     */
    public void setServiceBinding(BehaviourServiceBinding serviceBinding) {
        this.serviceBinding = serviceBinding;
    }

    /**
     * Grants access to the utility, which rates the behaviour.
     */
    public NumberTerm getUtility() {
        return utility;
    }

    /**
     * Assigns the behaviour's utility.
     * @param utility
     */
    public void setUtility(NumberTerm utility) {
        this.utility = utility;
    }

    /**
     * Returns the switching cost, which is added to the utility while the behaviour is active
     * and so damps switching between behaviours during selection.
     * @return
     */
    public NumberTerm getSwitchingCost() {
        return switchingCosts;
    }

    /**
     * Assigns the switching cost.
     * @param switchingCosts
     */
    public void setSwitchingCost(NumberTerm switchingCosts) {
        this.switchingCosts = switchingCosts;
    }

    /**
     * Binds the behaviour and its terms to the context and agent. A missing utility or
     * switching cost defaults to zero.
     * @param context The game context.
     * @param agent
     */
    public void init(DiasporaContext context, Agent agent) {
        // The setters accept null, so a missing utility or switching cost is replaced by a zero
        // constant before the terms are initialized.
        if (utility == null) {
            utility = new NumberConstant(0.0);
        }
        if (switchingCosts == null) {
            switchingCosts = new NumberConstant(0.0);
        }
        this.context = context;
        this.agent = agent;
        precondition.init(agent);
        task.init(context, agent);
        utility.init(agent);
        switchingCosts.init(agent);
        postcondition.init(agent);
    }

    /**
     * @return The behaviour descriptor (behaviour type).
     */
    public BehaviourDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * @return The unique identifier of the behaviour.
     */
    public String getUID() {
        return descriptor.getUID();
    }

    /**
     * @return The name of the behaviour.
     */
    public String getName() {
        return descriptor.getName();
    }

    /**
     * Renames the behaviour.
     * @param name
     */
    public void setName(String name) {
        descriptor.setName(name);
    }

    /**
     * Rebinds references after recovery and registers the recovered service binding with its service.
     * @param pages The cache of recovered mappings.
     */
    public void recover(RecoveryYellowPages pages) {
        precondition.recover(pages);
        task.recover(pages);
        utility.recover(pages);
        switchingCosts.recover(pages);
        postcondition.recover(pages);
        // The service learns of this behaviour as a client only when the cached binding resolves
        // to a binding.
        if (recoveredServiceBinding != null) {
            serviceBinding = recoveredServiceBinding.recover(pages);
            if (serviceBinding != null) {
                serviceBinding.getService().addClientBehaviour(serviceBinding.getClient(), this);
            }
        }
    }

    /**
     * Returns true iff both values are null or both are equal.
     * @param first
     * @param second
     * @return
     */
    private static boolean equals(Double first, Double second) {
        // Double.equals compares bit patterns, so here NaN equals NaN while 0.0 and -0.0 differ.
        if (first == null) {
            return second == null;
        } else {
            if (second == null) {
                return false;
            } else {
                return first.equals(second);
            }
        }
    }

    /**
     * Recomputes the effective utility and the utility changed flag.
     * @return The effective utility of the behaviour.
     */
    public Double tick() {
        // Every mutable field is read and written under the process-wide BigLock. Because it is
        // reentrant, setState can call startTask and stopTask, and taskComplete can call setState,
        // while it is held.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Double previousUtility = effectiveUtility;
            if (suspended) {
                effectiveUtility = null;
            } else {
                // The precondition is checked first. When it fails, neither the utility nor the
                // switching cost is evaluated and the effective utility is null.
                if (precondition.evaluate()) {
                    if (state == BehaviourState.Active) {
                        // Only an active behaviour adds its switching cost, so the running
                        // behaviour gets a bonus during selection. For example, a utility of 5.0
                        // and a switching cost of 2.0 yield 7.0 while active but 5.0 while
                        // inactive.
                        Double utility = this.utility.evaluate();
                        Double switchingCosts = this.switchingCosts.evaluate();
                        // If either term cannot be evaluated, the result is null rather than a
                        // partial sum.
                        if (utility != null && switchingCosts != null) {
                            effectiveUtility = utility + switchingCosts;
                        } else {
                            effectiveUtility = null;
                        }
                    } else {
                        // The switching cost is not evaluated here, and a null utility passes
                        // through as null.
                        effectiveUtility = utility.evaluate();
                    }
                } else {
                    effectiveUtility = null;
                }
            }
            // The comparison treats null as a value, so a change from null to a number or back
            // counts as a change. setState reads this flag to decide whether to fire an event when
            // the state itself is unchanged.
            utilityChanged = !equals(previousUtility, effectiveUtility);
            return effectiveUtility;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return Returns the BigLock.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Sets the suspended flag and clears the effective utility.
     * @param suspended The new suspend state.
     */
    public void setSuspended(boolean suspended) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.suspended = suspended;
            // Clearing the utility and forcing the changed flag makes the next setState fire an
            // event even if the state stays the same.
            effectiveUtility = null;
            utilityChanged = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return True iff the behaviour is suspended.
     */
    public boolean isSuspended() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return suspended;
        } finally {
            lock.unlock();
        }
    }

    public void setPrecondition(Condition condition) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            precondition = condition;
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

    /**
     * Specifies the set of beliefs which is written to the belief set
     * when the behaviour's task completes.
     * @param postcondition The changeset applied on task completion.
     */
    public void setPostcondition(BeliefChangeSet postcondition) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.postcondition = postcondition;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return The postcondition.
     */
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
     * Sets the current FSM state.
     * @param state The new FSM state.
     */
    public void setState(BehaviourState state) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {

            // save the old state

            BehaviourState old = this.state;

            // Setting the state to a
            // different value starts or
            // stops the task

            if (this.state != state) {
                // The new state is stored before the task is started or stopped. The event carries
                // the old state and the utility from the last tick.
                this.state = state;
                switch (state) {
                    case Active:
                        // Entering Active issues the task, and leaving it for any other state
                        // withdraws the task from the fleet.
                        startTask();
                        break;
                    case Pending:
                    case Inactive:
                    case Suspended:
                        stopTask();
                        break;
                }

                agent.fireBehaviourStateChanged(this, old, state, effectiveUtility);
            } else {
                switch (state) {
                    case Active:
                        // restart the task if the managed fleet has gone idle
                        Fleet managing = agent.getManaging();
                        // A repeated Active reissues the task only once the managed fleet has no
                        // task at all. A fleet running some other task is left alone here.
                        if (task != null && managing != null && managing.getTask() == null) {
                            startTask();
                        }
                        break;
                }

                // Without a state change, listeners hear only of a changed effective utility.
                if (utilityChanged) {
                    agent.fireBehaviourStateChanged(this, old, state, effectiveUtility);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Issues this behaviour's task to the managed fleet unless the fleet
     * is already running a task of this behaviour.
     */
    private final void startTask() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Fleet managing = agent.getManaging();
            if (task != null && managing != null) {
                FleetTask managedTask = managing.getTask();
                // A task already owned by this behaviour keeps running rather than being replaced.
                // A task of another behaviour is overridden.
                if (managedTask == null || managedTask.getBehaviour() != this) {
                    // The agent task may yield no fleet task. The fleet then keeps whatever it had
                    // and executing becomes null.
                    executing = task.evaluate(this);
                    if (executing != null) {
                        managing.setTask(executing);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears the managed fleet's task if it belongs to this behaviour.
     */
    private final void stopTask() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Fleet managing = agent.getManaging();
            if (managing != null) {
                FleetTask managedTask = managing.getTask();
                if (managedTask != null) {
                    // Only this behaviour's own task is cleared, so stopping one behaviour never
                    // cancels a task issued by another.
                    if (managedTask.getBehaviour() == this) {
                        managing.setTask(null);
                    }
                }
            }
            // This is cleared whether or not the fleet still held the task.
            executing = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cleans up behaviour when uninstalling.
     */
    public void destroy() {
        stopTask();
    }

    /**
     * @return Current behaviour state.
     */
    public BehaviourState getState() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return state;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return The effective utility computed on the last tick.
     */
    public Double getEffectiveUtility() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return effectiveUtility;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gives the clock time at which the task last completed,
     * or else zero if it has not completed yet.
     * @return
     */
    public long getLastActiveTimeMillans() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return lastActiveTimeMillans;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deactivates the behaviour and writes its postcondition to the belief set.
     * @param task The completed task.
     */
    @Override
    public void taskComplete(FleetTask task) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {

            // Make a note of the return
            // time to facilitate sequencing

            lastActiveTimeMillans = context.getClock().getTimeInMillans();

            // Transition the state machine
            // to the idle state

            setState(BehaviourState.Inactive);

            // impute the postcondition

            for (Map.Entry<String, ConstantTerm> belief : postcondition.getConcreteChanges().entrySet()) {
                // Each concrete change overwrites the belief with the same key.
                agent.getBeliefSet().put(belief.getKey(), belief.getValue());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deactivates the behaviour.
     */
    @Override
    public void taskFailed(FleetTask task) {
        // No lock is taken here because setState acquires the BigLock itself. Nothing is written
        // to the beliefs on failure.
        setState(BehaviourState.Inactive);
    }

    /**
     * Deactivates the behaviour.
     */
    @Override
    public void taskInterrupted(FleetTask task) {
        setState(BehaviourState.Inactive);
    }

    @Override
    public String toString() {
        return descriptor.getName();
    }

    /**
     * Produces a copy of this behaviour's condition, task, utility, switching cost and
     * postcondition under the given descriptor, initialized with this behaviour's context and agent.
     * @return A duplicate of this behaviour with the given descriptor.
     */
    public Behaviour copy(BehaviourDescriptor descriptor) {
        // The copy starts Inactive and unsuspended, with no service binding and no executing task.
        Behaviour behaviour = new Behaviour(descriptor);
        behaviour.precondition = precondition.copy();
        behaviour.task = task.copy();
        behaviour.utility = (NumberTerm) utility.copy();
        behaviour.switchingCosts = (NumberTerm) switchingCosts.copy();
        behaviour.postcondition = postcondition.copy();
        // The copy uses this behaviour's context and agent, which are null unless this behaviour
        // was initialized first.
        behaviour.init(context, agent);
        return behaviour;
    }

    /**
     * @param key The belief key.
     * @return True iff any part of the behaviour depends on the key.
     */
    public boolean depends(String key) {
        return precondition.depends(key) ||
               task.depends(key) ||
               utility.depends(key) ||
               switchingCosts.depends(key) ||
               postcondition.depends(key);
    }

    @Override
    public Behaviour getBehaviour() {
        return this;
    }

    @Override
    public void recover(FleetTask executing) {
        // Restores the executing reference after recovery without issuing anything to the fleet.
        this.executing = executing;
    }

    /**
     * @param key The faction variable name.
     * @return True iff any part of the behaviour depends on the faction variable.
     */
    public boolean dependsFactionVariable(String key) {
        return precondition.dependsFactionVariable(key) ||
               task.dependsFactionVariable(key) ||
               utility.dependsFactionVariable(key) ||
               switchingCosts.dependsFactionVariable(key) ||
               postcondition.dependsFactionVariable(key);
    }
}
