package diaspora.solar;

/**
 * Represents one sovereignty claim of a space faction.
 */
public class SovereigntyClaim {

    /**
     * Immutable; the claim time is fixed at construction.
     */
    private final long timeInMillans;

    public SovereigntyClaim(long timeInMillans) {
        this.timeInMillans = timeInMillans;
    }

    public long getTimeInMillans() {
        return timeInMillans;
    }
}
