/*
 * Runs two independent state machines for a factory: construction of modules and production.
 * Construction is a chain of runnables on the task manager, and only the runnable held in
 * constructionRunnable acts when it fires. Production lives in the single task field: advance
 * picks a specialization, a manufacturing cycle or a buffered wait. The task's callbacks return
 * through specializationComplete, manufacturingComplete or checkBuffer, each ignored unless its
 * task is still current. Subclasses supply times and recipes and may hook the pre, peri and post
 * steps and getOutput. Allocation, specification and damage all funnel through modulesChanged.
 */
package diaspora.installation.factory;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Installation;
import diaspora.renderer.Efficiency;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The production engine shared by every factory. Built modules come from daily construction steps
 * toward the allocation, each taking the construction manifest per module from the container's
 * freight store. A built factory
 * first specializes (a timed step) and then runs manufacturing cycles: each takes whole recipe
 * batches from the store, up to what its modules and the room for the output allow, and delivers
 * the output when the cycle ends. When inputs or room are lacking it waits and checks again later.
 * Every step is scheduled on the task manager and runs under the big lock.
 */
public abstract class AbstractFactory implements Factory {

    /**
     * One construction step takes 2^24 millans, a day, as the installation's sections do.
     */
    private static final long CONSTRUCTION_TIME_MILLANS = 1L << 24;

    /**
     * How long a waiting factory or construction waits before checking the store again.
     */
    private static final long RECHECK_TIME_MILLANS = 1L << 22;

    /**
     * Taken per module built.
     */
    private static final List<ManifestItem> CONSTRUCTION_MANIFEST = Collections
            .singletonList(new ManifestItem(FreightType.PRODUCTS_PREFAB, 1));

    /**
     * Descriptors used when no task is set; fireTaskUpdated picks among them.
     */
    private static final TaskDescriptor DESCRIPTOR_IDLE = new TaskDescriptor("Idle");

    private static final TaskDescriptor DESCRIPTOR_SUSPENDED = new TaskDescriptor("Suspended");

    private static final TaskDescriptor DESCRIPTOR_UNBUILT = new TaskDescriptor("Unbuilt");

    private static final TaskDescriptor DESCRIPTOR_DESTROYED = new TaskDescriptor("Destroyed");

    /**
     * Built modules; modulesChanged and constructionComplete keep this at or below
     * allocatedModules.
     */
    protected long modules;

    /**
     * Upper bound for allocatedModules; isComplete compares built modules against it.
     */
    protected long specifiedModules;

    /**
     * Target for construction; the update methods keep it within 0 to specifiedModules.
     */
    protected long allocatedModules;

    /**
     * Where advance moves the factory; it may differ from specialization until a specialization
     * task completes.
     */
    protected FreightType desiredSpecialization;

    protected Installation installation;

    protected DiasporaContext context;

    /**
     * The recipe of the current specialization, or null.
     */
    protected ManufacturingParameters manufacturingParameters;

    /**
     * Written only through setSpecialization, which also refreshes manufacturingParameters so the
     * two stay in step.
     */
    private FreightType specialization;

    /**
     * Callbacks compare their task against this field, so replacing it through setTask is what
     * cancels a task.
     */
    private FactoryTask task;

    private TaskDescriptor taskDescriptor = DESCRIPTOR_IDLE;

    /**
     * setManufacturingSuspended writes this directly with no task change, unlike
     * updateManufacturingSuspended.
     */
    private boolean manufacturingSuspended;

    private boolean constructionSuspended;

    /**
     * Set only by destroy and never cleared. checkBuffer, both completion callbacks, advance and
     * the construction runnables all stop on it.
     */
    private boolean destroyed;

    /**
     * Modules of the construction step under way, whose materials are already taken; zero when no
     * step runs.
     */
    private long pendingModules;

    private long pendingModulesConstructionTimeMillans;

    /**
     * Zero while suspended or idle; when it is positive, recover reschedules the step at this
     * time.
     */
    private long pendingModulesCompletionTimeMillans;

    /**
     * The type construction waits for, while it waits.
     */
    private FreightType constructionPendingFreightType;

    /**
     * Only the latest scheduled construction runnable acts; older ones find they were replaced.
     */
    private Runnable constructionRunnable;

    /**
     * When the factory last stopped manufacturing, or -1 while it manufactures.
     */
    private long idleSinceMillans = -1;

    /**
     * Fed idle time and batch counts by startManufacturing; getEfficiency reads from it.
     */
    private final FactoryEfficiencyModel efficiencyModel = new FactoryEfficiencyModel();

    protected abstract long getBaseSpecializationTimeMillans();

    protected abstract long getBaseManufacturingTimeMillans();

    /**
     * The recipe for the type, or null if this factory cannot make it.
     */
    protected abstract ManufacturingParameters getManufacturingParameters(FreightType specialization);

    /**
     * Stores the context and installation; work starts in recover, or once the task manager runs the
     * start queued here.
     */
    @Override
    public void init(DiasporaContext context, Installation installation) {
        this.context = context;
        this.installation = installation;
        if (context == null) {
            return;
        }
        // Queued rather than run now, so the first checks happen after the caller finishes setting
        // up. If recover starts work first, checkConstruction skips a pending step and the onStart
        // check skips a running task.
        context.getTaskManager().execute(new Runnable() {

            @Override
            public void run() {
                // Taken inside the runnable because it runs later, outside init's call.
                ReentrantLock lock = getLock();
                lock.lock();
                try {
                    checkConstruction();
                    checkBuffer(null, true);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Restores the recipe from the specialization and restarts work: a construction step in
     * progress is rescheduled at its completion time, and manufacturing starts over with a new
     * cycle.
     */
    @Override
    public void recover() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Done before the context check, so the recipe matches the specialization even when no
            // work can be scheduled.
            manufacturingParameters = getManufacturingParameters(specialization);
            if (context == null) {
                return;
            }
            if (pendingModules > 0) {
                // A positive completion time means the step was running, so it is rescheduled at
                // that same absolute time.
                if (pendingModulesCompletionTimeMillans > 0) {
                    scheduleConstruction(pendingModulesCompletionTimeMillans, true);
                } else if (!constructionSuspended) {
                    pendingModulesCompletionTimeMillans = now() + pendingModulesConstructionTimeMillans;
                    scheduleConstruction(pendingModulesCompletionTimeMillans, true);
                }
            } else {
                checkConstruction();
            }
            // With a task already set this does nothing; otherwise advance starts a
            // specialization, a cycle or a wait.
            checkBuffer(null, true);
        } finally {
            lock.unlock();
        }
    }

    protected ReentrantLock getLock() {
        return BigLock.getLock();
    }

    public Installation getInstallation() {
        return installation;
    }

    @Override
    public long getModules() {
        return modules;
    }

    public void setModules(long modules) {
        this.modules = modules;
    }

    @Override
    public long getSpecifiedModules() {
        return specifiedModules;
    }

    public void setSpecifiedModules(long specifiedModules) {
        this.specifiedModules = specifiedModules;
    }

    @Override
    public long getAllocatedModules() {
        return allocatedModules;
    }

    public void setAllocatedModules(long allocatedModules) {
        this.allocatedModules = allocatedModules;
    }

    public FreightType getDesiredSpecialization() {
        return desiredSpecialization;
    }

    public void setDesiredSpecialization(FreightType desiredSpecialization) {
        this.desiredSpecialization = desiredSpecialization;
    }

    @Override
    public FreightType getSpecialization() {
        return specialization;
    }

    /**
     * Sets the specialization at once, with its recipe, without any task.
     */
    public void setSpecialization(FreightType specialization) {
        this.specialization = specialization;
        this.manufacturingParameters = getManufacturingParameters(specialization);
    }

    public long getPendingModules() {
        return pendingModules;
    }

    public void setPendingModules(long pendingModules) {
        this.pendingModules = pendingModules;
    }

    public long getPendingModulesConstructionTimeMillans() {
        return pendingModulesConstructionTimeMillans;
    }

    public void setPendingModulesConstructionTimeMillans(long pendingModulesConstructionTimeMillans) {
        this.pendingModulesConstructionTimeMillans = pendingModulesConstructionTimeMillans;
    }

    public long getPendingModulesCompletionTimeMillans() {
        return pendingModulesCompletionTimeMillans;
    }

    public void setPendingModulesCompletionTimeMillans(long pendingModulesCompletionTimeMillans) {
        this.pendingModulesCompletionTimeMillans = pendingModulesCompletionTimeMillans;
    }

    public void setConstructionSuspended(boolean constructionSuspended) {
        this.constructionSuspended = constructionSuspended;
    }

    public void setManufacturingSuspended(boolean manufacturingSuspended) {
        this.manufacturingSuspended = manufacturingSuspended;
    }

    public FactoryEfficiencyModel getEfficiencyModel() {
        return efficiencyModel;
    }

    @Override
    public FactoryTask getTask() {
        return task;
    }

    @Override
    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    /**
     * Null while no task runs.
     */
    @Override
    public TimeProgress getTaskProgress() {
        // Read once into a local so the null check and the call see the same task; this getter
        // takes no lock.
        FactoryTask current = task;
        if (current == null || context == null) {
            return null;
        }
        return current.getProgress(now());
    }

    @Override
    public ManufacturingParameters getManufacturingParameters() {
        return manufacturingParameters;
    }

    @Override
    public FreightType[] getManufacturingOptions() {
        return getFactoryType().getOutputOptions();
    }

    /**
     * The inputs of one batch, or null when nothing is taken from the store.
     */
    public List<ManifestItem> getManufacturingManifest() {
        ManufacturingParameters parameters = manufacturingParameters;
        return parameters == null ? null : parameters.getBatchConstituents();
    }

    /**
     * What the cycle delivers: by default the recipe's batch output times the batches made.
     *
     * @param manufacturingBatches batches made in the cycle
     * @param inputFreight the items taken for the cycle
     * @return the output, or null for none
     */
    protected FreightItem getOutput(long manufacturingBatches, List<FreightItem> inputFreight) {
        ManufacturingParameters parameters = manufacturingParameters;
        if (parameters == null) {
            return null;
        }
        // Example: 3 batches of a recipe with a batch output of 10 deliver one item of 30 of the
        // recipe's type.
        return new FreightItem(parameters.getType(), manufacturingBatches * parameters.getBatchOutput());
    }

    /**
     * Whether a cycle may start now; a false result makes the factory wait.
     */
    protected boolean preManufacture() {
        return true;
    }

    /**
     * Called once a cycle has its inputs and is about to start.
     */
    protected void periManufacture() {
    }

    /**
     * Whether the finished cycle delivers its output; when false the output is lost.
     */
    protected boolean postManufacture() {
        return true;
    }

    @Override
    public Efficiency getEfficiency() {
        return efficiencyModel.getEfficiency();
    }

    @Override
    public boolean isManufacturingSuspended() {
        return manufacturingSuspended;
    }

    /**
     * Suspending stops a waiting factory at once; a running cycle still completes.
     */
    @Override
    public void updateManufacturingSuspended(boolean suspended) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            manufacturingSuspended = suspended;
            if (suspended) {
                // Only a buffered wait is cancelled; a specialization or manufacturing task keeps
                // running.
                if (task instanceof FactoryBufferedTask) {
                    setTask(null);
                }
            } else {
                // Resuming re-runs the own-account check, which does nothing if a task is still in
                // flight.
                checkBuffer(null, true);
            }
            // Refreshes the descriptor even when no task changed, so an idle factory switches
            // between Suspended and Idle.
            fireTaskUpdated();
        } finally {
            lock.unlock();
        }
    }

    /**
     * A specialization under way to another type is abandoned. A running cycle completes first.
     */
    @Override
    public void updateDesiredSpecialization(FreightType desiredSpecialization) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.desiredSpecialization = desiredSpecialization;
            // A specialization toward the same type keeps running, so reselecting it loses no
            // progress.
            if (task instanceof FactorySpecializationTask
                    && ((FactorySpecializationTask) task).getPendingSpecialization() != desiredSpecialization) {
                setTask(null);
            }
            // With the task cleared this starts a specialization toward the new type; with a cycle
            // running it waits until manufacturingComplete calls advance.
            checkBuffer(null, true);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Allocation is capped by the specified modules; built modules above it are removed.
     */
    @Override
    public void updateAllocatedModules(long modules) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Example: with 10 specified, a request of 15 gives 10 and a negative request gives 0.
            allocatedModules = Math.max(0, Math.min(modules, specifiedModules));
            // Trims built modules to the new allocation, or starts construction if they are below
            // it.
            modulesChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Allocated and built modules above the new figure are removed.
     */
    @Override
    public void updateSpecifiedModules(long modules) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            specifiedModules = Math.max(0, modules);
            // Lowering the specification drags the allocation down with it, and modulesChanged
            // then trims the built count.
            allocatedModules = Math.min(allocatedModules, specifiedModules);
            modulesChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lost modules are rebuilt by construction. With none left, a running cycle is lost.
     */
    @Override
    public void destroyModules(long destroyModules) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // A negative argument counts as zero, so this can never add modules, and the count
            // stops at zero.
            modules = Math.max(0, modules - Math.max(0, destroyModules));
            modulesChanged();
        } finally {
            lock.unlock();
        }
    }

    private void modulesChanged() {
        // Excess built modules are dropped outright; nothing here returns their materials.
        if (modules > allocatedModules) {
            modules = allocatedModules;
        }
        // Applies to any kind of task, and also when the allocation falls to zero.
        if (modules <= 0 && task != null) {
            setTask(null);
        }
        // Construction and production are both re-examined; each returns early when it has nothing
        // to do.
        checkConstruction();
        checkBuffer(null, true);
        fireTaskUpdated();
    }

    @Override
    public boolean isComplete() {
        return modules >= specifiedModules;
    }

    @Override
    public boolean isConstructionSuspended() {
        return constructionSuspended;
    }

    /**
     * Suspending keeps a step under way with the time it still needs; resuming restarts it from
     * there.
     */
    @Override
    public void updateConstructionSuspended(boolean desiredSuspended) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (desiredSuspended == constructionSuspended) {
                return;
            }
            constructionSuspended = desiredSuspended;
            // Clearing the runnable makes any scheduled completion or recheck stale, so the step
            // halts without removing the task manager's entry.
            constructionRunnable = null;
            if (desiredSuspended) {
                // Clears the missing material shown in the construction progress.
                constructionPendingFreightType = null;
                if (pendingModulesCompletionTimeMillans > 0) {
                    // Clamped at zero, so a later resume sets completion to the resume time
                    // itself.
                    pendingModulesConstructionTimeMillans = Math.max(0, pendingModulesCompletionTimeMillans - now());
                    pendingModulesCompletionTimeMillans = 0;
                }
            } else if (pendingModules > 0) {
                if (context != null) {
                    pendingModulesCompletionTimeMillans = now() + pendingModulesConstructionTimeMillans;
                    scheduleConstruction(pendingModulesCompletionTimeMillans, true);
                }
            } else {
                // Nothing pending, so a new step may start, taking materials now.
                checkConstruction();
            }
            fireTaskUpdated();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Per module.
     */
    @Override
    public List<ManifestItem> getConstructionManifest() {
        return CONSTRUCTION_MANIFEST;
    }

    @Override
    public TimedTaskProgress getConstructionProgress() {
        if (destroyed) {
            return TimedTaskProgress.getPending("Destroyed");
        }
        if (pendingModules > 0) {
            if (constructionSuspended) {
                return TimedTaskProgress.getPending("Suspended");
            }
            return TimedTaskProgress.getProgress("Building " + pendingModules, now(),
                    pendingModulesConstructionTimeMillans, pendingModulesCompletionTimeMillans);
        }
        // No step and nothing more allocated: Complete if the specification is met, otherwise
        // waiting for allocation.
        if (modules >= allocatedModules) {
            if (modules >= specifiedModules) {
                return TimedTaskProgress.getComplete("Complete");
            }
            return TimedTaskProgress.getPending("Unallocated");
        }
        if (constructionSuspended) {
            return TimedTaskProgress.getPending("Suspended");
        }
        FreightType pendingType = constructionPendingFreightType;
        return TimedTaskProgress.getPending(pendingType == null ? "Pending" : "Pending [" + pendingType + "]");
    }

    /**
     * Starts a construction step if modules are allocated but not built and none is under way. A
     * step builds 1 + 1.6 × modules^0.666 × build rate modules at most, as many as the store has
     * materials for; with none for even one module it waits and checks again.
     */
    private void checkConstruction() {
        if (destroyed || context == null || pendingModules > 0 || constructionSuspended) {
            return;
        }
        // Example: 12 allocated and 9 built want 3.
        long wanted = allocatedModules - modules;
        if (wanted <= 0) {
            // Both cleared so a waiting recheck stops once nothing more is wanted.
            constructionPendingFreightType = null;
            constructionRunnable = null;
            return;
        }
        FreightStore store = getFreightStore();
        // Without a store nothing is scheduled; construction waits for the next module, suspension
        // or completion change to call this again.
        if (store == null) {
            return;
        }
        // The same batch size the installation's sections use: with build rate 1, 8 built modules
        // give 7.
        long buildUnit = (long) (1d + 1.6d * Math.pow(modules, 0.666d) * context.getSettingsManager().getBuildRate());
        List<FreightType> missing = new LinkedList<FreightType>();
        // Materials are taken now, at the start of the step. The count returned becomes the step
        // size, and missing receives the lacking types, the first of which is shown while waiting.
        long built = store.acquire(getConstructionManifest(), null, Math.max(1, Math.min(wanted, buildUnit)), missing);
        long now = now();
        if (built <= 0) {
            constructionPendingFreightType = missing.isEmpty() ? null : missing.get(0);
            // A recheck rather than a completion, after RECHECK_TIME_MILLANS, a quarter of a
            // construction step.
            scheduleConstruction(now + RECHECK_TIME_MILLANS, false);
            return;
        }
        constructionPendingFreightType = null;
        pendingModules = built;
        pendingModulesConstructionTimeMillans = CONSTRUCTION_TIME_MILLANS;
        pendingModulesCompletionTimeMillans = now + CONSTRUCTION_TIME_MILLANS;
        // Replaces any recheck runnable, which then finds itself stale.
        scheduleConstruction(pendingModulesCompletionTimeMillans, true);
        fireTaskUpdated();
    }

    /**
     * @param completes true when the runnable completes the step under way, false to check again
     */
    private void scheduleConstruction(long timeMillans, final boolean completes) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ReentrantLock lock = getLock();
                lock.lock();
                try {
                    // Identity check: a later scheduleConstruction replaces the field and a
                    // suspension or destroy clears it, either of which makes this runnable do
                    // nothing.
                    if (constructionRunnable != this || destroyed) {
                        return;
                    }
                    // Cleared before acting; clearing afterwards would wipe the runnable that
                    // constructionComplete or checkConstruction schedules next.
                    constructionRunnable = null;
                    if (completes) {
                        constructionComplete();
                    } else {
                        checkConstruction();
                    }
                } finally {
                    lock.unlock();
                }
            }
        };
        // Stored before scheduling so the runnable can recognise itself when it fires.
        constructionRunnable = runnable;
        context.getTaskManager().scheduleAbsolute(runnable, timeMillans);
    }

    /**
     * Modules built beyond a since-reduced allocation are lost with their materials.
     */
    private void constructionComplete() {
        // Example: 10 built and 4 pending with the allocation cut to 12 leaves 12.
        modules = Math.min(allocatedModules, modules + pendingModules);
        pendingModules = 0;
        pendingModulesConstructionTimeMillans = 0;
        pendingModulesCompletionTimeMillans = 0;
        fireTaskUpdated();
        // Chains the next step, then lets production use the new modules.
        checkConstruction();
        checkBuffer(null, true);
    }

    /**
     * Re-examines the factory unless it is specializing or manufacturing.
     */
    protected void checkBuffer() {
        checkBuffer(null, true);
    }

    /**
     * Decides the factory's next step. With onStart the check is made on the factory's own account
     * and does nothing while a specialization or cycle is under way; otherwise it is the wake-up of
     * passedTask, which acts only if that task is still the current one.
     */
    @Override
    public void checkBuffer(FactoryBufferedTask passedTask, boolean onStart) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (destroyed) {
                return;
            }
            if (onStart) {
                // A buffered wait does not block this check, so a state change can end a wait
                // early.
                if (task instanceof FactorySpecializationTask || task instanceof FactoryManufacturingTask) {
                    return;
                }
            } else if (passedTask != task) {
                // A wake-up from a wait that has since been replaced is dropped here.
                return;
            }
            advance();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void specializationComplete(FactorySpecializationTask passedTask) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (destroyed || passedTask != task) {
                return;
            }
            // Adopts the pending type and its recipe. advance then starts manufacturing, or
            // another specialization if the desired type has changed since.
            setSpecialization(passedTask.getPendingSpecialization());
            setTask(null);
            advance();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void manufacturingComplete(FactoryManufacturingTask passedTask) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (destroyed || passedTask != task) {
                return;
            }
            // Inputs were taken when the cycle started, so a false postManufacture loses them
            // along with the output.
            if (postManufacture()) {
                FreightItem output = getOutput(passedTask.getBatches(), passedTask.getInputs());
                FreightStore store = getFreightStore();
                // An empty output or a missing store delivers nothing, but the factory still moves
                // on.
                if (output != null && output.getVolume() > 0 && store != null) {
                    store.addUpdate(output);
                }
            }
            // Cleared before advance so setTask records idle time if the next step is not a cycle.
            setTask(null);
            advance();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Specializes if the desired specialization differs (a null one is taken at once), then
     * manufactures unless suspended or without a recipe.
     */
    private void advance() {
        // Each of these leaves the factory with no task until a module, suspension or
        // specialization change calls checkBuffer again.
        if (destroyed || context == null || installation == null || modules <= 0) {
            setTask(null);
            return;
        }
        if (desiredSpecialization != specialization) {
            if (desiredSpecialization == null) {
                // A null target needs no task. The specialization is dropped at once, and the
                // factory then idles because it has no recipe.
                setSpecialization(null);
            } else {
                long now = now();
                // Specializing takes the subclass's base time whatever the module count.
                startTask(new FactorySpecializationTask(this, desiredSpecialization, now,
                        now + getBaseSpecializationTimeMillans()));
                return;
            }
        }
        if (specialization == null || manufacturingSuspended || manufacturingParameters == null) {
            setTask(null);
            return;
        }
        startManufacturing();
    }

    private void startManufacturing() {
        FreightStore store = getFreightStore();
        if (store == null) {
            setTask(null);
            return;
        }
        if (!preManufacture()) {
            // A false hook leaves the factory waiting with no particular type named.
            waitForBuffer(null);
            return;
        }
        ManufacturingParameters parameters = manufacturingParameters;
        // One batch per module at complexity 1; at least one batch for any built factory.
        long capacity = Math.max(1, modules / Math.max(1, parameters.getComplexity()));
        // Example: 10 modules at complexity 3 give a capacity of 3; a complexity below 1 counts as
        // 1.
        long maxBatches = capacity;
        if (parameters.getBatchOutput() > 0) {
            // The room the store reports for the output caps the batches: room for 7 with a batch
            // output of 3 allows 2, and room under 3 allows none.
            maxBatches = Math.min(maxBatches, store.getAvailableCapacity(parameters.getType())
                    / parameters.getBatchOutput());
        }
        if (maxBatches <= 0) {
            // There is no room for even one batch's output, so the factory waits and names the
            // output type.
            waitForBuffer(parameters.getType());
            return;
        }
        List<FreightItem> inputs = new LinkedList<FreightItem>();
        List<ManifestItem> manifest = getManufacturingManifest();
        long batches;
        // A recipe without inputs runs its full batch count and takes nothing.
        if (manifest == null || manifest.isEmpty()) {
            batches = maxBatches;
        } else {
            List<FreightType> missing = new LinkedList<FreightType>();
            // The returned count becomes the cycle's batches, so a short store runs a smaller
            // cycle rather than waiting.
            batches = store.acquire(manifest, inputs, maxBatches, missing);
            if (batches <= 0) {
                waitForBuffer(missing.isEmpty() ? null : missing.get(0));
                return;
            }
        }
        periManufacture();
        long now = now();
        long duration = getBaseManufacturingTimeMillans();
        // Idle time since the last stop is credited once, when manufacturing resumes.
        if (idleSinceMillans >= 0) {
            efficiencyModel.incIdle(Math.max(0, now - idleSinceMillans));
            idleSinceMillans = -1;
        }
        // Both the batches run and the full capacity go to the efficiency model.
        efficiencyModel.startBatch(batches, capacity, duration);
        // The cycle's length is the base time whatever its batch count.
        startTask(new FactoryManufacturingTask(this, parameters, batches, inputs, now, now + duration));
    }

    private void waitForBuffer(FreightType pendingFreightType) {
        long now = now();
        // The wait occupies the task field, so updateManufacturingSuspended can cancel it and
        // checkBuffer matches its wake-up against it.
        startTask(new FactoryBufferedTask(this, pendingFreightType, now, now + RECHECK_TIME_MILLANS));
    }

    private void startTask(FactoryTask newTask) {
        // Set before scheduling so a task that runs at once finds itself current.
        setTask(newTask);
        context.getTaskManager().scheduleAbsolute(newTask, newTask.getCompletionTimeMillans());
    }

    /**
     * Disposes the previous task and notes when manufacturing stopped, for the efficiency model.
     */
    private void setTask(FactoryTask newTask) {
        FactoryTask old = task;
        // Setting the same task again does not dispose it.
        if (old != null && old != newTask) {
            old.dispose();
        }
        task = newTask;
        // Idle time starts at the first non-manufacturing task, null included, and later ones
        // leave it unchanged until a cycle runs.
        if (!(newTask instanceof FactoryManufacturingTask) && idleSinceMillans < 0 && context != null) {
            idleSinceMillans = now();
        }
        fireTaskUpdated();
    }

    /**
     * Refreshes the task descriptor shown for the factory.
     */
    protected void fireTaskUpdated() {
        FactoryTask current = task;
        if (current != null) {
            // A live task's own descriptor wins over every other state.
            taskDescriptor = current.getDescriptor();
        } else if (destroyed) {
            taskDescriptor = DESCRIPTOR_DESTROYED;
        } else if (modules <= 0) {
            taskDescriptor = DESCRIPTOR_UNBUILT;
        } else if (manufacturingSuspended) {
            taskDescriptor = DESCRIPTOR_SUSPENDED;
        } else {
            taskDescriptor = DESCRIPTOR_IDLE;
        }
    }

    @Override
    public void destroy() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            destroyed = true;
            // Stales any construction runnable, so the modules of a pending step are never added.
            constructionRunnable = null;
            setTask(null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    private FreightStore getFreightStore() {
        // Null when unattached; construction then waits and production stops.
        if (installation == null || installation.getInstallationContainer() == null) {
            return null;
        }
        return installation.getInstallationContainer().getFreightStore();
    }

    private long now() {
        // Zero without a context, so progress and idle times then read as time zero.
        return context == null ? 0L : context.getClock().getTimeInMillans();
    }
}
