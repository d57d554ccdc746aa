/*
 * Overrides two readers of AbstractDecoder3 for the version 4 save layout. readEquipmentItem pulls
 * a fixed record of a type name, six longs and a boolean and builds a DefaultEquipment from it.
 * readSettingsManager restores a SettingsManager from a double followed by an int. Subclasses such
 * as GameDecoder4 and AbstractDecoder5 pick both up through ordinary overriding.
 */
package diaspora.game;

import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentType;
import diaspora.settings.SettingsManager;

import java.io.IOException;
import java.io.InputStream;

public class AbstractDecoder4 extends AbstractDecoder3 {

    public AbstractDecoder4(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    @Override
    protected Equipment readEquipmentItem() throws IOException {
        // All eight fields are read before the type name is checked, so a record with an unknown
        // type still consumes its full width and the next record starts on the right byte.
        final String typeName = readString();
        final long modules = readLong();
        final long specifiedModules = readLong();
        final long allocatedModules = readLong();
        final long pendingModules = readLong();
        final long pendingModulesConstructionTimeMillans = readLong();
        final long pendingModulesCompletionTimeMillans = readLong();
        final boolean constructionSuspended = readBoolean();
        try {
            final EquipmentType type = EquipmentType.valueOf(typeName);
            final DefaultEquipment equipment = new DefaultEquipment(type);
            equipment.setModules(modules);
            equipment.setSpecifiedModules(specifiedModules);
            equipment.setAllocatedModules(allocatedModules);
            equipment.setPendingModules(pendingModules);
            equipment.setPendingModulesConstructionTimeMillans(pendingModulesConstructionTimeMillans);
            equipment.setPendingModulesCompletionTimeMillans(pendingModulesCompletionTimeMillans);
            equipment.setConstructionSuspended(constructionSuspended);
            return equipment;
        } catch (IllegalArgumentException exception) {
        }
        // Reached only when EquipmentType.valueOf rejects the name, so callers get null for a type
        // this enum no longer declares and must allow for it.
        return null;
    }

    @Override
    protected SettingsManager readSettingsManager() throws IOException {
        final SettingsManager manager = new SettingsManager();
        // Order matters: the build rate double comes first, then the flags int, matching the
        // stream layout.
        manager.recoverBuildRate(readDouble());
        manager.recoverFlags(readInt());
        return manager;
    }
}
