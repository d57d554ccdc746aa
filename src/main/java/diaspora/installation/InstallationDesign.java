/*
 * Holds a design's module counts for each section and its equipment and factory designs.
 * createInstallation turns these into a new Installation. Equipment and industrial room is not
 * stored but summed from the item designs, so it always matches the item lists.
 */
package diaspora.installation;

import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The modules a design gives each section of an installation, on a hull of hullModules.
 */
public class InstallationDesign {

    private final long hullModules;

    private final long cargoModules;

    private final long dockModules;

    private final long shipyardModules;

    private final long accommodationModules;

    private final long recreationModules;

    private final List<EquipmentDesign> equipment;

    private final List<FactoryDesign> factories;

    public InstallationDesign(long hullModules, long cargoModules, long dockModules, long shipyardModules,
        long accommodationModules, long recreationModules, List<EquipmentDesign> equipment, List<FactoryDesign> factories) {
        this.hullModules = hullModules;
        this.cargoModules = cargoModules;
        this.dockModules = dockModules;
        this.shipyardModules = shipyardModules;
        this.accommodationModules = accommodationModules;
        this.recreationModules = recreationModules;
        // The lists are copied, so later changes to the caller's lists do not alter the design.
        this.equipment = new LinkedList<EquipmentDesign>(equipment);
        this.factories = new LinkedList<FactoryDesign>(factories);
    }

    public long getHullModules() {
        return hullModules;
    }

    public long getCargoModules() {
        return cargoModules;
    }

    public long getDockModules() {
        return dockModules;
    }

    public long getShipyardModules() {
        return shipyardModules;
    }

    public long getAccommodationModules() {
        return accommodationModules;
    }

    public long getRecreationModules() {
        return recreationModules;
    }

    public List<EquipmentDesign> getEquipment() {
        // Read-only views; an attempt to change them throws UnsupportedOperationException.
        return Collections.unmodifiableList(equipment);
    }

    public List<FactoryDesign> getFactories() {
        return Collections.unmodifiableList(factories);
    }

    public long getEquipmentModules() {
        // For example, equipment designs of 10 and 15 modules give an equipment bay of 25.
        long sum = 0l;
        for (EquipmentDesign ed : equipment) {
            sum += ed.getModules();
        }
        return sum;
    }

    public long getIndustrialModules() {
        long sum = 0l;
        for (FactoryDesign fd : factories) {
            sum += fd.getModules();
        }
        return sum;
    }

    /**
     * A new installation on the design's hull. A complete one has every section, equipment item
     * and factory built and factories specialised; otherwise only the hull is there and the rest
     * is specified, to be built once the installation is initialised.
     */
    public Installation createInstallation(boolean complete) {
        Installation in = new Installation();
        // The hull is always set as built, complete or not. Section room is allocated from it
        // later when the installation recovers.
        in.getRealEstateModel().setModules(hullModules);
        setSection(in.getCargoBayModel(), cargoModules, complete);
        setSection(in.getDockModel(), dockModules, complete);
        setSection(in.getShipyardModel(), shipyardModules, complete);
        setSection(in.getEquipmentBayModel(), getEquipmentModules(), complete);
        setSection(in.getAccommodationModel(), accommodationModules, complete);
        setSection(in.getRecreationModel(), recreationModules, complete);
        setSection(in.getIndustrialModel(), getIndustrialModules(), complete);
        List<Equipment> items = new LinkedList<Equipment>();
        for (EquipmentDesign ed : equipment) {
            DefaultEquipment e = new DefaultEquipment(ed.getType());
            setSection(e, ed.getModules(), complete);
            items.add(e);
        }
        in.getEquipmentBayModel().setEquipment(items);
        List<Factory> built = new LinkedList<Factory>();
        for (FactoryDesign fd : factories) {
            // The cast requires every factory design to produce an AbstractFactory. A design that
            // returns null adds no factory, while its modules still count toward the industrial
            // section.
            AbstractFactory factory = (AbstractFactory) fd.createFactory();
            if (factory != null) {
                // The factory's own specified modules are used here, not the design's module
                // count, and it is set to its desired specialization.
                if (complete) {
                    factory.setAllocatedModules(factory.getSpecifiedModules());
                    factory.setModules(factory.getSpecifiedModules());
                    factory.setSpecialization(factory.getDesiredSpecialization());
                }
                built.add(factory);
            }
        }
        in.getIndustrialModel().setFactories(built);
        if (complete) {
            // Capped at the hull: a 100-module hull with 120 modules of sections records 100
            // allocated, even though every section was set to its full size.
            in.getRealEstateModel().setAllocatedModules(Math.min(hullModules, cargoModules + dockModules + shipyardModules
                + getEquipmentModules() + accommodationModules + recreationModules + getIndustrialModules()));
        }
        return in;
    }

    private static void setSection(InstallationModuleModel model, long modules, boolean complete) {
        // Specified modules are always set, so updateAllocation can later share hull room toward
        // them. Allocated and built modules are filled only for a complete installation.
        model.setSpecifiedModules(modules);
        if (complete) {
            model.setAllocatedModules(modules);
            model.setModules(modules);
        }
    }
}
