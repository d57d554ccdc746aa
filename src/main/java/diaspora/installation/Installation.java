/*
 * Ties the sections of a fleet member's installation together and shares room among them. init
 * first records the container, then passes this installation and the context to the real estate,
 * every section, every equipment item and every factory. recover re-runs allocation before each
 * part resumes. While the game runs, parts report built changes through modulesChanged. That call
 * reallocates whatever depends on the changed part and then tells the container. updateAllocation
 * holds BigLock for its whole pass.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.factory.Factory;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The modules of a fleet member. Real estate is the hull: its modules are the room there is,
 * its allocated modules the room given to sections. Each section is allocated up to its
 * specified modules from the free real estate, in the order accommodation, cargo, equipment,
 * dock, shipyard, recreation, industrial, and builds toward that allocation over game time. The
 * equipment bay and industrial section share their built modules out among their equipment and
 * factories the same way.
 */
public class Installation implements Destructable {

    private final InstallationModuleModel realEstateModel = new InstallationModuleModel();

    private final InstallationModuleModel cargoBayModel = new InstallationModuleModel();

    private final InstallationModuleModel dockModel = new InstallationModuleModel();

    private final InstallationShipyardModel shipyardModel = new InstallationShipyardModel();

    private final InstallationEquipmentBayModel equipmentBayModel = new InstallationEquipmentBayModel();

    private final InstallationModuleModel accommodationModel = new InstallationModuleModel();

    private final InstallationModuleModel recreationModel = new InstallationModuleModel();

    private final InstallationIndustrialModel industrialModel = new InstallationIndustrialModel();

    private InstallationContainer installationContainer;

    private boolean destroyed = false;

    public Installation() {
        super();
    }

    /**
     * Every section but the real estate, in allocation order.
     */
    public InstallationModuleModel[] getSections() {
        // A new array on each call, so callers cannot reorder the sections. The order decides
        // which section gets hull room first when room is short.
        return new InstallationModuleModel[] { accommodationModel, cargoBayModel, equipmentBayModel, dockModel,
            shipyardModel, recreationModel, industrialModel };
    }

    public void init(DiasporaContext context, InstallationContainer container) {
        // Set before the parts are initialised, so a change they report during init can already
        // reach the container.
        this.installationContainer = container;
        realEstateModel.init(context, this);
        for (InstallationModuleModel section : getSections()) {
            section.init(context, this);
        }
        for (Equipment e : equipmentBayModel.getEquipment()) {
            e.init(context, this);
        }
        for (Factory f : industrialModel.getFactories()) {
            f.init(context, this);
        }
    }

    /**
     * Brings the allocation up to date, then restarts construction where it was saved or left.
     */
    public void recover() {
        // Runs before the sections recover, so each one restarts from a share that matches the
        // current built hull.
        updateAllocation();
        realEstateModel.recover();
        for (InstallationModuleModel section : getSections()) {
            section.recover();
        }
        for (Equipment e : equipmentBayModel.getEquipment()) {
            e.recover();
        }
        for (Factory f : industrialModel.getFactories()) {
            f.recover();
        }
    }

    public InstallationContainer getInstallationContainer() {
        return installationContainer;
    }

    public InstallationModuleModel getRealEstateModel() {
        return realEstateModel;
    }

    public InstallationModuleModel getCargoBayModel() {
        return cargoBayModel;
    }

    public InstallationModuleModel getDockModel() {
        return dockModel;
    }

    public InstallationShipyardModel getShipyardModel() {
        return shipyardModel;
    }

    public InstallationEquipmentBayModel getEquipmentBayModel() {
        return equipmentBayModel;
    }

    public InstallationModuleModel getAccommodationModel() {
        return accommodationModel;
    }

    public InstallationModuleModel getRecreationModel() {
        return recreationModel;
    }

    public InstallationIndustrialModel getIndustrialModel() {
        return industrialModel;
    }

    /**
     * Shares the built real estate out among the sections, each up to its specified modules.
     */
    public void updateAllocation() {
        final ReentrantLock lock = BigLock.getLock();
        // The lock is reentrant, so a part that calls back into updateAllocation on this thread
        // does not deadlock. It is released in finally even if a section throws.
        lock.lock();
        try {
            long available = realEstateModel.getModules();
            long allocated = 0l;
            for (InstallationModuleModel section : getSections()) {
                // Room comes from built hull modules, not specified ones. With 100 built and
                // accommodation, cargo and equipment specified at 30, 50 and 40, they get 30, 50
                // and 20, and every later section gets 0.
                long share = Math.min(section.getSpecifiedModules(), available - allocated);
                allocated += share;
                // Only sections whose share differs are updated; unchanged ones are left alone.
                if (share != section.getAllocatedModules()) {
                    section.updateAllocatedModules(share);
                }
            }
            // Records the room given out, at most the built hull modules.
            realEstateModel.setAllocatedModules(allocated);
            allocateEquipment();
            allocateFactories();
        } finally {
            lock.unlock();
        }
    }

    private void allocateEquipment() {
        long available = equipmentBayModel.getModules();
        // Built modules, each capped at its item's specified modules, are reserved only if the
        // bay's built modules can hold them all. Otherwise every item competes from zero in list
        // order.
        boolean keepBuilt = available >= builtModules(equipmentBayModel.getEquipment());
        if (keepBuilt) {
            available -= builtModules(equipmentBayModel.getEquipment());
        }
        for (Equipment e : equipmentBayModel.getEquipment()) {
            long built = keepBuilt ? Math.min(e.getModules(), e.getSpecifiedModules()) : 0l;
            // Each item keeps its built modules and tops up from what is left. In a 50-module bay,
            // item A built 10 of 30 and item B built 20 of 20 reserve 30, which leaves 20. A gets
            // 10 + 20 = 30 and B gets 20. In a 25-module bay, A gets 25 and B gets 0.
            long share = built + Math.min(e.getSpecifiedModules() - built, available);
            // Only the top-up is subtracted, because the built part was already taken out of
            // available.
            available -= share - built;
            if (share != e.getAllocatedModules()) {
                e.updateAllocatedModules(share);
            }
        }
    }

    private void allocateFactories() {
        long available = industrialModel.getModules();
        boolean keepBuilt = available >= builtModules(industrialModel.getFactories());
        if (keepBuilt) {
            available -= builtModules(industrialModel.getFactories());
        }
        for (Factory f : industrialModel.getFactories()) {
            long built = keepBuilt ? Math.min(f.getModules(), f.getSpecifiedModules()) : 0l;
            long share = built + Math.min(f.getSpecifiedModules() - built, available);
            available -= share - built;
            if (share != f.getAllocatedModules()) {
                f.updateAllocatedModules(share);
            }
        }
    }

    /**
     * What is built keeps its room first when the section holds it all, so raising the specified
     * modules of the items does not take built modules from the later ones.
     */
    private static long builtModules(List<? extends Extendable> items) {
        long sum = 0l;
        for (Extendable item : items) {
            sum += Math.min(item.getModules(), item.getSpecifiedModules());
        }
        return sum;
    }

    /**
     * Called by a section, or an equipment item, whose built modules changed. Growth of the hull
     * or of the equipment and industrial sections is passed on as allocation, and the container
     * is told.
     */
    void modulesChanged(InstallationModuleModel model) {
        // Hull growth reallocates everything, including equipment and factories. Bay or industrial
        // growth reallocates only that section's items, and any other section's change only
        // notifies.
        if (model == realEstateModel) {
            updateAllocation();
        } else if (model == equipmentBayModel) {
            allocateEquipment();
        } else if (model == industrialModel) {
            allocateFactories();
        }
        // The container is told after every change, whichever part reported it.
        if (installationContainer != null) {
            installationContainer.installationUpdated(this);
        }
    }

    public void destroy() {
        destroyed = true;
        // Only the factories are destroyed here. The other sections and the equipment only see the
        // destroyed flag.
        for (Factory f : industrialModel.getFactories()) {
            f.destroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
