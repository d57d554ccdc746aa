/*
 * Base for a factory's timed steps: a subclass supplies complete and a descriptor, while run
 * clears the active flag before calling complete, so a second run, or a run after dispose, does
 * nothing. The start and completion times also feed the progress shown for the task.
 */
package diaspora.installation.factory;

import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;

/**
 * A factory's current step, scheduled to run at its completion time. The task manager cannot cancel
 * a task, so a replaced task is disposed and then does nothing when it runs.
 */
public abstract class FactoryTask implements Runnable {

    protected final Factory factory;

    private final long startTimeMillans;

    private final long completionTimeMillans;

    /**
     * Volatile, so a dispose made on one thread is seen by the thread that later runs the task.
     */
    private volatile boolean active = true;

    protected FactoryTask(Factory factory, long startTimeMillans, long completionTimeMillans) {
        this.factory = factory;
        this.startTimeMillans = startTimeMillans;
        this.completionTimeMillans = completionTimeMillans;
    }

    public Factory getFactory() {
        return factory;
    }

    public long getStartTimeMillans() {
        return startTimeMillans;
    }

    public long getCompletionTimeMillans() {
        return completionTimeMillans;
    }

    public long getDurationMillans() {
        // Example: start 1000 and completion 4000 give 3000.
        return completionTimeMillans - startTimeMillans;
    }

    public boolean isActive() {
        return active;
    }

    public void dispose() {
        active = false;
    }

    /**
     * Runs the completion once, unless disposed.
     */
    @Override
    public final void run() {
        if (active) {
            active = false;
            complete();
        }
    }

    /**
     * Reports the completion to the factory.
     */
    protected abstract void complete();

    public abstract TaskDescriptor getDescriptor();

    public TimeProgress getProgress(long clockTimeMillans) {
        // Passes duration before completion, the order TimeProgress.getProgress takes, so the span
        // shown runs from the task's start to its completion.
        return TimeProgress.getProgress(clockTimeMillans, getDurationMillans(), completionTimeMillans);
    }
}
