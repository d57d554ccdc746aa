/*
 * Fixed set of weapon kinds, each with a display description.
 */
package diaspora.hardpoint;

/**
 * The weapon kinds a hardpoint can carry.
 */
public enum EmplacementType {
    AntiMatter("Anti-matter"),
    ElectroMagnetic("Electro-magnetic"),
    PhysicalDissociator("Physical dissociator"),
    NovaEmission("Nova emission");

    private final String description;

    private EmplacementType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Returns the description, so the "Type" column of the hardpoint table and
        // Emplacement.toString show readable names.
        return description;
    }
}
