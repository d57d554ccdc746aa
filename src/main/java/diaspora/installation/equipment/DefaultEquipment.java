/*
 * An equipment item that is a module-built section tagged with a fixed type, with the type's
 * description as its text.
 */
package diaspora.installation.equipment;

import diaspora.installation.InstallationModuleModel;

public class DefaultEquipment extends InstallationModuleModel implements Equipment {

    private final EquipmentType type;

    public DefaultEquipment(EquipmentType type) {
        super();
        this.type = type;
    }

    public EquipmentType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
