/*
 * Keeps a rolling record of the last four batches and folds them into one shared Efficiency
 * object. Each startBatch call shifts every slot back one place and drops the oldest. It then
 * records the new batch's output-to-capacity ratio and duration in slot0 and recomputes. incIdle
 * adds idle time to the newest slot and also recomputes. The result is a period-weighted average
 * in which each newer slot counts twice as much as the one before it. getSlots and setSlots let
 * callers take or restore the four slots, and setEfficiency swaps the object that recalc writes
 * into.
 */
package diaspora.installation.factory;

import diaspora.renderer.Efficiency;

public class FactoryEfficiencyModel {

    private Efficiency efficiency = new Efficiency(0.0);

    private FactoryBatchEfficiency slot0 = new FactoryBatchEfficiency();

    private FactoryBatchEfficiency slot1 = new FactoryBatchEfficiency();

    private FactoryBatchEfficiency slot2 = new FactoryBatchEfficiency();

    private FactoryBatchEfficiency slot3 = new FactoryBatchEfficiency();

    public FactoryEfficiencyModel() {

    }

    public void startBatch(long output, long capacity, long durationMillans) {
        // Shift the slots from oldest to newest so no slot is overwritten before it has been
        // copied back.
        slot3 = slot2;
        slot2 = slot1;
        slot1 = slot0;
        slot0 = new FactoryBatchEfficiency();
        // Widening to double before dividing avoids integer division, so output 3 of capacity 4
        // gives 0.75 instead of 0. With capacity 0 the double division gives Infinity, or NaN when
        // output is also 0.
        double utilization = output;
        utilization = utilization / capacity;
        slot0.setBatch(utilization, durationMillans);
        recalc();
    }

    public void incIdle(long millans) {
        slot0.incIdleMillans(millans);
        recalc();
    }

    // 8 * slot0 + 4 * slot1 + 2 * slot2 + 1 * slot3

    private final void recalc() {
        // Example: slot0 has utilization 1.0 over period 100, slot1 has 0.5 over 100, and the
        // older slots have period 0. That gives (800 + 200) / (800 + 400), which is about 0.83.
        double utilization = (
                slot0.getUtilization() * slot0.getUtilizationPeriodMillans() * 8
                        + slot1.getUtilization() * slot1.getUtilizationPeriodMillans() * 4
                        + slot2.getUtilization() * slot2.getUtilizationPeriodMillans() * 2
                        + slot3.getUtilization() * slot3.getUtilizationPeriodMillans() * 1);
        long utilizationPeriodMillans = (
                slot0.getUtilizationPeriodMillans() * 8
                        + slot1.getUtilizationPeriodMillans() * 4
                        + slot2.getUtilizationPeriodMillans() * 2
                        + slot3.getUtilizationPeriodMillans() * 1);
        // A model with no recorded period, such as a fresh one, reports full efficiency instead of
        // dividing by zero.
        if (utilizationPeriodMillans == 0) {
            efficiency.setEfficiency(1.0);
        } else {
            efficiency.setEfficiency(utilization / utilizationPeriodMillans);
        }
    }

    public Efficiency getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(Efficiency efficiency) {
        this.efficiency = efficiency;
    }

    public void setSlots(FactoryBatchEfficiency[] efficiencys) {
        // An array of any other length is ignored without error.
        if (efficiencys.length == 4) {
            this.slot0 = efficiencys[0];
            this.slot1 = efficiencys[1];
            this.slot2 = efficiencys[2];
            this.slot3 = efficiencys[3];
        }
    }

    public FactoryBatchEfficiency[] getSlots() {
        // Each call returns a new array, but it holds the same slot objects the model uses.
        return new FactoryBatchEfficiency[] {
                slot0, slot1, slot2, slot3
        };
    }

    public void setNextSlot(int i) {
    }
}
