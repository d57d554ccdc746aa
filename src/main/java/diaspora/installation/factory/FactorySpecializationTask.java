/*
 * Retooling step whose completion hands itself back to its factory, which can then read the
 * freight type it was retooling for through getPendingSpecialization.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.renderer.TaskDescriptor;

/**
 * Retooling a factory to make another freight type.
 */
public class FactorySpecializationTask extends FactoryTask {

    /**
     * One descriptor shared by every specialization task, so the Task column shows the same text
     * for all of them.
     */
    private static final TaskDescriptor DESCRIPTOR = new TaskDescriptor("Specializing");

    private final FreightType pendingSpecialization;

    public FactorySpecializationTask(Factory factory, FreightType pendingSpecialization, long startTimeMillans,
            long completionTimeMillans) {
        super(factory, startTimeMillans, completionTimeMillans);
        this.pendingSpecialization = pendingSpecialization;
    }

    public FreightType getPendingSpecialization() {
        return pendingSpecialization;
    }

    @Override
    protected void complete() {
        factory.specializationComplete(this);
    }

    @Override
    public TaskDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
