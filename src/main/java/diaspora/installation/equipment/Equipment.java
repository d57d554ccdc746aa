/*
 * Exposes an equipment item's type and a section's module lifecycle: init first, then recover,
 * then allocation, specification and suspension updates and module losses.
 */
package diaspora.installation.equipment;

import diaspora.DiasporaContext;
import diaspora.installation.Extendable;
import diaspora.installation.Installation;

/**
 * An item of the equipment bay, built in modules like the sections of an installation.
 */
public interface Equipment extends Extendable {

    EquipmentType getType();

    void init(DiasporaContext context, Installation installation);

    void recover();

    /**
     * These match InstallationModuleModel's methods, so DefaultEquipment meets them by
     * inheritance.
     */
    long getAllocatedModules();

    long getPendingModules();

    long getPendingModulesConstructionTimeMillans();

    long getPendingModulesCompletionTimeMillans();

    boolean isConstructionSuspended();

    void updateAllocatedModules(long modules);

    void updateSpecifiedModules(long modules);

    void updateConstructionSuspended(boolean suspended);

    void destroyModules(long destroyModules);
}
