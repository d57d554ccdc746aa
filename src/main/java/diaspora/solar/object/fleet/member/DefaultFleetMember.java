/*
 * Backs a fleet member with the Installation supplied by its hull model. Volume comes from the
 * installation's real-estate modules, each section size comes from the matching installation
 * section, and capabilities are rebuilt from the equipment bay's contents. installationUpdated,
 * the container callback, rebuilds capabilities, resizes the dock, recalculates threat and
 * notifies listeners, in that order. As the installation's container, it also gives the
 * installation the fleet, solar model and resource zones. init supplies the context and this
 * container to the installation before recover restarts construction.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationContainer;
import diaspora.installation.InstallationModuleModel;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.InstallationViewPanel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A full member whose sections, equipment and factories are an Installation that grows over game
 * time. Its volume is the hull (the installation's real estate) and its capabilities follow the
 * built equipment.
 */
public class DefaultFleetMember extends AbstractFleetMember implements InstallationContainer {

    /**
     * Fixed for the member's life; type, class, mobility, extensibility, performance and skills
     * are all read from it.
     */
    private final FleetMemberHullModel hullModel;

    /**
     * Taken from the hull model in the constructor, so both refer to the same installation.
     */
    private final Installation installation;

    /**
     * Set from outside; it is consulted only by getResourceZone(FreightType), and only for
     * immobile members.
     */
    private ResourceZone resourceZone;

    public DefaultFleetMember(long uid, String name, FleetMemberHullModel hullModel) {
        super(uid, name, hullModel.getMountings(), hullModel.getMunitionSupply());
        this.hullModel = hullModel;
        this.installation = hullModel.getInstallation();
        // Capabilities are built from the equipment already in the installation, so they match the
        // hull from construction on, before any installation update arrives.
        updateCapabilities();
    }

    @Override
    public FleetMemberHullModel getHullModel() {
        return hullModel;
    }

    public Installation getInstallation() {
        return installation;
    }

    /**
     * The member and hardpoint panels, and the installation's sections and factories.
     */
    @Override
    public List<InfoPanel> getInfoPanels() {
        // Relies on the superclass returning a list that accepts add.
        List<InfoPanel> panels = super.getInfoPanels();
        panels.add(new InstallationViewPanel(context, installation));
        return panels;
    }

    @Override
    public void init(DiasporaContext context) {
        // The superclass is initialised first, then the installation, which is given the context
        // and this member as its container.
        super.init(context);
        installation.init(context, this);
    }

    /**
     * Restarts the installation's construction, then the rest.
     */
    @Override
    public void recover() {
        // The installation comes first and capabilities are then rebuilt from its equipment, so
        // they are current before super.recover runs.
        installation.recover();
        updateCapabilities();
        super.recover();
    }

    @Override
    public void destroy() {
        // Read before super.destroy, so the installation is torn down only on the first call;
        // later destroy calls leave it alone.
        boolean wasDestroyed = isDestroyed();
        super.destroy();
        if (!wasDestroyed) {
            installation.destroy();
        }
    }

    /**
     * Capabilities follow the equipment as built.
     */
    private void updateCapabilities() {
        // Reset first because addCapabilities adds into the same object, so each rebuild starts
        // from nothing instead of piling onto the previous totals.
        capabilities.reset();
        for (Equipment e : installation.getEquipmentBayModel().getEquipment()) {
            EquipmentDesign.addCapabilities(e.getType(), e.getModules(), e.getSpecifiedModules(), capabilities);
        }
    }

    /**
     * Capabilities are rebuilt before threat is recalculated and before listeners are told, so the
     * later steps read the new equipment; the dock model is resized to the dock section's current
     * modules.
     */
    public void installationUpdated(Installation installation) {
        updateCapabilities();
        dockModel.setModules(getDockModules());
        recalcThreat();
        fireHullModelUpdated();
        fireEquipmentUpdated();
    }

    public String getType() {
        return hullModel.getType();
    }

    public String getTypeClass() {
        return hullModel.getTypeClass();
    }

    public boolean isMobile() {
        return hullModel.isMobile();
    }

    public AttributeModel getAttributeModel() {
        return hullModel.getAttributeModel();
    }

    public SkillModel getSkillModel() {
        return hullModel.getSkillModel();
    }

    public long getVolume() {
        // Counts real-estate modules, not the sum of the sections, so it follows the hull size
        // even while sections are still being built; 40 modules give 40 × MODULE_VOLUME.
        return installation.getRealEstateModel().getModules() * MODULE_VOLUME;
    }

    public long getSpecifiedVolume() {
        // There is no separate target, so the specified volume is the current real estate.
        return getVolume();
    }

    @Override
    protected long getCargoModules() {
        return installation.getCargoBayModel().getModules();
    }

    @Override
    protected long getDockModules() {
        return installation.getDockModel().getModules();
    }

    @Override
    protected long getShipyardModules() {
        return installation.getShipyardModel().getModules();
    }

    @Override
    protected long getEquipmentModules() {
        return installation.getEquipmentBayModel().getModules();
    }

    @Override
    protected long getAccommodationModules() {
        return installation.getAccommodationModel().getModules();
    }

    @Override
    protected long getIndustrialModules() {
        return installation.getIndustrialModel().getModules();
    }

    public InstallationShipyardModel getShipyardModel() {
        return installation.getShipyardModel();
    }

    public ShipyardSummary getShipyardSummary() {
        // The shipyard model itself serves as the summary.
        return installation.getShipyardModel();
    }

    public List<Factory> getFactories() {
        return installation.getIndustrialModel().getFactories();
    }

    /**
     * Installations hold no research facilities.
     */
    public List<Facility> getFacilities() {
        return Collections.emptyList();
    }

    public boolean containsInstallation(Installation installation) {
        // Compares by identity, so only this member's own installation matches.
        return this.installation == installation;
    }

    public boolean isExtensible() {
        return hullModel.isExtensible();
    }

    /**
     * Multiplies the hull and every section's specified modules by factor; the sections then
     * grow into the new room. Only extensible hulls scale.
     */
    public void scale(int factor) {
        // Non-extensible hulls and factors of 1, 0 or below are ignored, so scaling can only grow
        // a hull.
        if (!isExtensible() || factor <= 1) {
            return;
        }
        InstallationModuleModel realEstate = installation.getRealEstateModel();
        // Real estate is multiplied in full, but sections, equipment and factories only have their
        // specified modules raised. Factor 3 turns 10 real-estate modules into 30 and a section
        // specified at 4 into 12.
        realEstate.setModules(realEstate.getModules() * factor);
        for (InstallationModuleModel section : installation.getSections()) {
            section.setSpecifiedModules(section.getSpecifiedModules() * factor);
        }
        for (Equipment e : installation.getEquipmentBayModel().getEquipment()) {
            e.updateSpecifiedModules(e.getSpecifiedModules() * factor);
        }
        for (Factory f : installation.getIndustrialModel().getFactories()) {
            f.updateSpecifiedModules(f.getSpecifiedModules() * factor);
        }
        // Allocation is recomputed once all targets are set, and then the member refreshes as it
        // does for any installation change.
        installation.updateAllocation();
        installationUpdated(installation);
    }

    /**
     * True while construction of any section is suspended.
     */
    public boolean isConstructionSuspended() {
        // One suspended section is enough; an installation with no sections reports false.
        for (InstallationModuleModel section : installation.getSections()) {
            if (section.isConstructionSuspended()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Members are not sold.
     */
    public long getExportPrice() {
        return 0l;
    }

    /**
     * Installation-backed members are configured through their design, not a panel of their own.
     */
    public InfoPanel getConfigurationPanel() {
        return null;
    }

    // InstallationContainer

    public FleetMember getFleetMember() {
        return this;
    }

    public SolarModel getSolarModel() {
        // Null when the member is in no fleet.
        Fleet fleet = getFleet();
        return fleet == null ? null : fleet.getSolarModel();
    }

    /**
     * The zones of the resource field the fleet orbits, for mobile members.
     */
    public Collection<ResourceZone> getResourceZones() {
        Fleet fleet = getFleet();
        // Immobile members never draw from an orbit, and a member outside a fleet has none; both
        // cases return null, as does orbiting anything other than a resource field or planet.
        if (!isMobile() || fleet == null) {
            return null;
        }
        Object orbiting = fleet.getOrbiting();
        if (orbiting instanceof OrbitalResourceField) {
            return ((OrbitalResourceField) orbiting).getResourceZones();
        }
        if (orbiting instanceof VisitablePlanet) {
            return ((VisitablePlanet) orbiting).getResourceZones();
        }
        return null;
    }

    public ResourceZone getResourceZone() {
        return resourceZone;
    }

    public void setResourceZone(ResourceZone resourceZone) {
        this.resourceZone = resourceZone;
    }

    public ResourceZone getResourceZone(FreightType type) {
        // An immobile member uses only the zone set on it, and only when that zone carries the
        // requested freight type. A mobile member takes the first zone of that type around its
        // fleet's orbit, or null.
        if (!isMobile()) {
            return resourceZone != null && resourceZone.getFreightType() == type ? resourceZone : null;
        }
        Collection<ResourceZone> zones = getResourceZones();
        if (zones != null) {
            for (ResourceZone zone : zones) {
                if (zone.getFreightType() == type) {
                    return zone;
                }
            }
        }
        return null;
    }
}
