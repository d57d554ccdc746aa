/*
 * Tracks one section's built, specified and allocated module counts and drives its construction as
 * a chain of timed batches on the task manager. updateAllocatedModules, destroyModules and each
 * completed batch all call scheduleConstruction, which starts a batch only when nothing is
 * pending. Each batch schedules constructionStepComplete, which adds the batch, reports through
 * modulesChanged and starts the next one. Suspension and recovery work only through the three
 * pending fields, and every step that changes them runs under the shared BigLock. init must come
 * before recover or any update, since a null context stops all scheduling.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One section of an installation, built in modules. Specified modules are what the design asks
 * for, allocated modules the share of built real estate given to the section, and modules what
 * is built. Construction adds one batch of pending modules at a time toward the allocation: the
 * batch is 1 + 1.6 × modules^0.666 × build rate modules and takes a day of game time. While
 * construction is suspended, the pending construction time holds what is left of the batch and
 * no completion time is set.
 */
public class InstallationModuleModel implements Extendable {

    /** One day of game time per construction batch. */
    public final static long CONSTRUCTION_TIME_MILLANS = 1l << 24;

    /**
     * Built modules; a completed batch never raises this above allocatedModules.
     */
    private long modules;

    /**
     * Stored only; updateSpecifiedModules sets it and then asks the installation to update its
     * allocation.
     */
    private long specifiedModules;

    /**
     * Target of construction: no batch starts once modules reach it.
     */
    private long allocatedModules;

    /**
     * Size of the batch under way. Zero means no batch, and any nonzero value stops
     * scheduleConstruction from starting another, so at most one batch is in flight.
     */
    private long pendingModules;

    /**
     * Time the pending batch still needs: a full CONSTRUCTION_TIME_MILLANS when started, or the
     * remainder saved at suspension.
     */
    private long pendingModulesConstructionTimeMillans;

    /**
     * Absolute game time at which the pending batch completes, or zero when none is scheduled. A
     * completion task acts only if this still equals the time it captured.
     */
    private long pendingModulesCompletionTimeMillans;

    /**
     * While true, scheduleConstruction starts nothing and constructionStepComplete ignores any
     * task that fires.
     */
    private boolean constructionSuspended;

    /**
     * Null until init; every scheduling path returns early without it.
     */
    protected DiasporaContext context;

    protected Installation installation;

    public void init(DiasporaContext context, Installation installation) {
        this.context = context;
        this.installation = installation;
    }

    /**
     * A saved completion time is rescheduled as is, and a pending batch without one restarts with
     * the time it still needs, unless suspended; otherwise the next batch is started if one is
     * due.
     */
    public void recover() {
        // Held so the restore cannot interleave with a completion task or an update on the same
        // section.
        final ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            if (context == null) {
                return;
            }
            // A positive completion time means the batch was running when saved, so it is
            // rescheduled at that same absolute time with no recalculation.
            if (pendingModulesCompletionTimeMillans > 0l) {
                scheduleCompletion();
            } else if (pendingModules > 0l) {
                if (!constructionSuspended) {
                    // Example: with 2^23 millans still needed, the batch now completes half a
                    // CONSTRUCTION_TIME_MILLANS after the current clock.
                    pendingModulesCompletionTimeMillans = context.getClock().getTimeInMillans() + pendingModulesConstructionTimeMillans;
                    scheduleCompletion();
                }
            } else {
                // Nothing pending, so scheduleConstruction decides whether modules are short of
                // the allocation.
                scheduleConstruction();
            }
        } finally {
            lock.unlock();
        }
    }

    public long getModules() {
        return modules;
    }

    public void setModules(long modules) {
        this.modules = modules;
    }

    public long getSpecifiedModules() {
        return specifiedModules;
    }

    public void setSpecifiedModules(long specifiedModules) {
        this.specifiedModules = specifiedModules;
    }

    public long getAllocatedModules() {
        return allocatedModules;
    }

    public void setAllocatedModules(long allocatedModules) {
        this.allocatedModules = allocatedModules;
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

    public boolean isConstructionSuspended() {
        return constructionSuspended;
    }

    public void setConstructionSuspended(boolean constructionSuspended) {
        this.constructionSuspended = constructionSuspended;
    }

    /**
     * Suspending keeps the pending batch and the time it still needs; resuming restarts it from
     * there.
     */
    public void updateConstructionSuspended(boolean suspended) {
        final ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            // A repeated call with the same value returns here, so resuming twice never schedules
            // a second completion.
            if (suspended == constructionSuspended) {
                return;
            }
            constructionSuspended = suspended;
            // The flag is stored even without a context, so a later recover sees it.
            if (context == null) {
                return;
            }
            long now = context.getClock().getTimeInMillans();
            if (suspended) {
                if (pendingModulesCompletionTimeMillans > 0l) {
                    // Clamped at zero, so a suspension after the completion time has passed stores
                    // zero remaining, and a later resume sets the completion time to the resume
                    // time.
                    pendingModulesConstructionTimeMillans = Math.max(0l, pendingModulesCompletionTimeMillans - now);
                    // Zeroing this makes the completion task already scheduled stale, because its
                    // captured time no longer matches.
                    pendingModulesCompletionTimeMillans = 0l;
                }
            } else if (pendingModules > 0l) {
                pendingModulesCompletionTimeMillans = now + pendingModulesConstructionTimeMillans;
                scheduleCompletion();
            } else {
                scheduleConstruction();
            }
        } finally {
            lock.unlock();
        }
    }

    public void updateSpecifiedModules(long modules) {
        // Construction is not touched here; it changes only when updateAllocatedModules is called.
        specifiedModules = modules;
        if (installation != null) {
            installation.updateAllocation();
        }
    }

    /**
     * Built modules above the new allocation are dismantled at once; below it, construction
     * starts.
     */
    public void updateAllocatedModules(long modules) {
        final ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            allocatedModules = modules;
            // Lowering the allocation below the built count truncates modules at once: 40 built
            // with a new allocation of 25 leaves 25. A pending batch keeps running and is capped
            // when it completes.
            if (this.modules > modules) {
                this.modules = modules;
                modulesChanged();
            }
            // Called even after a cut, because a raised allocation is what makes room for a new
            // batch; it does nothing while a batch is pending.
            scheduleConstruction();
        } finally {
            lock.unlock();
        }
    }

    public void destroyModules(long destroyModules) {
        final ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            // Clamped at zero, so destroying more modules than are built leaves none rather than a
            // negative count.
            modules = Math.max(0l, modules - destroyModules);
            modulesChanged();
            // Starts rebuilding toward the allocation unless a batch is pending or construction is
            // suspended.
            scheduleConstruction();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Starts the next batch when there is a context, nothing pending, construction is not
     * suspended and modules are below the allocation.
     */
    protected void scheduleConstruction() {
        if (context == null || constructionSuspended || pendingModules > 0l || modules >= allocatedModules) {
            return;
        }
        // A destroyed installation never starts another batch.
        if (installation != null && installation.isDestroyed()) {
            return;
        }
        // The batch size grows with the section. With build rate 1, 0 modules give 1, and 8
        // modules give 1 + 1.6 × 3.99 ≈ 7.4, truncated to 7.
        long buildUnit = (long) (1d + 1.6d * Math.pow(modules, 0.666d) * context.getSettingsManager().getBuildRate());
        // Never past the allocation and never below one: with allocation 10, 7 built and a unit of
        // 7, the batch is 3.
        pendingModules = Math.max(1l, Math.min(allocatedModules - modules, buildUnit));
        pendingModulesConstructionTimeMillans = CONSTRUCTION_TIME_MILLANS;
        // Completion is an absolute game time, so recover can reschedule it exactly as saved.
        pendingModulesCompletionTimeMillans = context.getClock().getTimeInMillans() + CONSTRUCTION_TIME_MILLANS;
        scheduleCompletion();
    }

    /**
     * Schedules the pending batch to complete at its completion time. The task is ignored when it
     * has gone stale by then: the batch was suspended, rescheduled or already completed.
     */
    private void scheduleCompletion() {
        // Captured so the task can tell, when it runs, whether this batch is still the current
        // one.
        final long completionTimeMillans = pendingModulesCompletionTimeMillans;
        context.getTaskManager().scheduleAbsolute(new Runnable() {
            public void run() {
                constructionStepComplete(completionTimeMillans);
            }
        }, completionTimeMillans);
    }

    private void constructionStepComplete(long completionTimeMillans) {
        final ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            if (constructionSuspended || pendingModules == 0l
                || pendingModulesCompletionTimeMillans != completionTimeMillans) {
                return;
            }
            // On a destroyed installation the batch stays pending and nothing more is added or
            // started.
            if (installation != null && installation.isDestroyed()) {
                return;
            }
            // Capped at the allocation, so part of a batch started before the allocation was
            // lowered is lost: 20 built plus 7 pending with allocation 22 gives 22.
            modules = Math.min(allocatedModules, modules + pendingModules);
            pendingModules = 0l;
            pendingModulesConstructionTimeMillans = 0l;
            pendingModulesCompletionTimeMillans = 0l;
            // Reports the new count first; scheduleConstruction then sizes the next batch from it.
            modulesChanged();
            scheduleConstruction();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes the change up to the installation.
     */
    protected void modulesChanged() {
        if (installation != null) {
            installation.modulesChanged(this);
        }
    }
}
