/*
 * Represents one running manufacturing cycle of a factory between its start and completion times,
 * and holds its parameters, batch count and the input items taken for it. When FactoryTask
 * completes it, the task passes itself to the factory's manufacturingComplete, which can read
 * those values back through the getters to deliver the output.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.renderer.TaskDescriptor;

import java.util.List;

/**
 * One manufacturing cycle: the inputs are already taken from the store, and the output is delivered
 * on completion.
 */
public class FactoryManufacturingTask extends FactoryTask {

    private static final TaskDescriptor DESCRIPTOR = new TaskDescriptor("Manufacturing");

    private final ManufacturingParameters manufacturingParameters;

    private final long batches;

    private final List<FreightItem> inputs;

    public FactoryManufacturingTask(Factory factory, ManufacturingParameters manufacturingParameters, long batches,
            List<FreightItem> inputs, long startTimeMillans, long completionTimeMillans) {
        // The completion time is the end time handed to FactoryTask, which then calls complete.
        super(factory, startTimeMillans, completionTimeMillans);
        this.manufacturingParameters = manufacturingParameters;
        this.batches = batches;
        // The list is stored as passed, not copied, so changes the caller makes to it later show
        // through getInputs.
        this.inputs = inputs;
    }

    public ManufacturingParameters getManufacturingParameters() {
        return manufacturingParameters;
    }

    public long getBatches() {
        return batches;
    }

    /**
     * The items taken for the cycle, with their subtypes.
     */
    public List<FreightItem> getInputs() {
        return inputs;
    }

    @Override
    protected void complete() {
        factory.manufacturingComplete(this);
    }

    @Override
    public TaskDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
