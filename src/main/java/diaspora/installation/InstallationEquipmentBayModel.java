/*
 * Keeps the equipment bay's items in a copy-on-write list. setEquipment replaces the list
 * wholesale, and getEquipment hands out a read-only view of that same live list.
 */
package diaspora.installation;

import diaspora.installation.equipment.Equipment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The equipment section. Its built modules are shared out among the equipment items.
 */
public class InstallationEquipmentBayModel extends InstallationModuleModel {

    /**
     * Copy-on-write, so iterating the view from getEquipment walks a snapshot even while
     * setEquipment clears and refills the list.
     */
    private final List<Equipment> equipment = new CopyOnWriteArrayList<Equipment>();

    public List<Equipment> getEquipment() {
        return Collections.unmodifiableList(equipment);
    }

    /**
     * Null items, as the decoders return for unknown types, are left out.
     */
    public void setEquipment(List<Equipment> equipment) {
        this.equipment.clear();
        for (Equipment e : equipment) {
            if (e != null) {
                this.equipment.add(e);
            }
        }
    }
}
