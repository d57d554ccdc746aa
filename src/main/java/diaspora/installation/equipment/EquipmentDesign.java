/*
 * An immutable pair of equipment type and module count, plus a static helper that forwards built
 * and specified counts to an EquipmentCapabilities tally.
 */
package diaspora.installation.equipment;

/**
 * Equipment of one type and size, as a design specifies it.
 */
public class EquipmentDesign {

    private final EquipmentType type;

    private final long modules;

    public EquipmentDesign(EquipmentType type, long modules) {
        this.type = type;
        this.modules = modules;
    }

    /**
     * Adds what modules built (of specifiedModules wanted) of the given type contribute.
     */
    public static void addCapabilities(EquipmentType type, long modules, long specifiedModules, EquipmentCapabilities capabilities) {
        // Only adds to the tally, so repeated calls for one type sum.
        capabilities.add(type, modules, specifiedModules);
    }

    public EquipmentType getType() {
        return type;
    }

    public long getModules() {
        return modules;
    }}
