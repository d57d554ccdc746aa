/*
 * Converts a hull's module count into the hardpoint volume it allows, at a fixed rate of three per
 * module.
 */
package diaspora.hardpoint;

public final class HardpointUtil {

    /** Hardpoint volume allowed per hull module. */
    public final static long HARDPOINT_VOLUME_PER_MODULE = 3L;

    private HardpointUtil() {
    }

    /**
     * A tenth of the hull volume (30 per module): 1000 modules allow 3000.
     */
    public static long getHardpointVolume(long modules) {
        return modules * HARDPOINT_VOLUME_PER_MODULE;
    }
}
