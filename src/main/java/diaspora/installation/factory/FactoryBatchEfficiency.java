/*
 * Records one batch's utilization and duration, then adds up idle time after it, so getUtilization
 * gives a time-weighted average over the batch plus its idle tail. Each new batch goes through
 * setBatch, which starts a fresh period.
 */
package diaspora.installation.factory;

/**
 * Utilization of one manufacturing batch: the share of capacity it used over its duration, diluted
 * by any idle time that followed it.
 */
public class FactoryBatchEfficiency {

    private double batchUtilization;

    private long batchMillans;

    private long idleMillans;

    public FactoryBatchEfficiency() {
    }

    public void setBatch(double utilization, long durationMillans) {
        this.batchUtilization = utilization;
        this.batchMillans = durationMillans;
        // Clearing idle time here keeps idle time from the previous batch from diluting this one.
        this.idleMillans = 0;
    }

    public void incIdleMillans(long millans) {
        idleMillans += millans;
    }

    /**
     * For a batch at 0.8 over 100 millans followed by 100 idle millans this is 0.4. An empty slot
     * gives 0.
     */
    public double getUtilization() {
        long period = getUtilizationPeriodMillans();
        // Guards the division: the period is 0 until a batch or idle time is recorded.
        if (period <= 0) {
            return 0d;
        }
        return batchUtilization * batchMillans / period;
    }

    /**
     * The batch duration plus the idle time after it.
     */
    public long getUtilizationPeriodMillans() {
        return batchMillans + idleMillans;
    }
}
