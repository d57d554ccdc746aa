/*
 * Lists the equipment types, each carrying a display description that toString returns in place of
 * the constant name.
 */
package diaspora.installation.equipment;

/**
 * Saved by name (EquipmentType.valueOf in the decoders), so constants keep their spelling.
 */
public enum EquipmentType {
    Armour("Armour"),
    DeflectorField("Deflector field generator"),
    DeflectorStabliser("Deflector field stabiliser"),
    EPMShell("EPM shell"),
    EPMAgency("EPM agency");

    /**
     * Used only by toString; name() still gives the constant's spelling.
     */
    private final String description;

    private EquipmentType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
