/*
 * Holds a factory in a waiting state until a recheck time, and keeps the freight type it waits for
 * so its progress can name it. On completion it hands itself to the factory's checkBuffer, which
 * decides what happens next.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;

/**
 * Waiting on the freight store: an input is short, the output has no room, or the factory cannot
 * work where it is. On completion the factory checks again.
 */
public class FactoryBufferedTask extends FactoryTask {

    private static final TaskDescriptor DESCRIPTOR = new TaskDescriptor("Waiting");

    private final FreightType pendingFreightType;

    /**
     * @param pendingFreightType the type waited for, or null
     */
    public FactoryBufferedTask(Factory factory, FreightType pendingFreightType, long startTimeMillans,
            long recheckTimeMillans) {
        // The recheck time takes the end-time slot that FactoryManufacturingTask fills with its
        // completion time, so the wait ends then.
        super(factory, startTimeMillans, recheckTimeMillans);
        this.pendingFreightType = pendingFreightType;
    }

    public FreightType getPendingFreightType() {
        return pendingFreightType;
    }

    @Override
    protected void complete() {
        factory.checkBuffer(this, false);
    }

    @Override
    public TaskDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public TimeProgress getProgress(long clockTimeMillans) {
        // Progress is always reported as pending on the freight type, which may be null, so
        // clockTimeMillans is ignored and no elapsed fraction is shown.
        return TimeProgress.getPending(pendingFreightType);
    }
}
