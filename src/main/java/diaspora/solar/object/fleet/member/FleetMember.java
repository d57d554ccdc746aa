/*
 * Contract for every fleet member, covering its identity, life cycle, damage, docking, upkeep,
 * performance and defences. DefaultFleetMember answers most of it from an Installation and a hull
 * model, while the view panels and CapabilitiesView only read through these methods. init supplies
 * the context before recover restarts work that runs over game time. fireHullModelUpdated and
 * fireEquipmentUpdated reach registered FleetMemberListeners.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointContainer;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * A ship, base or station of a fleet. Volumes are 30 units per hull module; strengths and damage
 * are in the same units.
 */
public interface FleetMember extends Destructable, HardpointContainer {

    // Identity

    long getUID();

    String getName();

    void setName(String name);

    Designation getDesignation();

    void setDesignation(Designation designation);

    String getType();

    String getTypeClass();

    /**
     * In DefaultFleetMember this comes from the hull model, and BaseFleetMemberHullModel always
     * answers false.
     */
    boolean isMobile();

    boolean isSovereign();

    // Life cycle

    void init(DiasporaContext context);

    /**
     * Once init has set the context: restarts whatever runs over game time.
     */
    void recover();

    void recoverFleet(Fleet fleet);

    void setFleet(Fleet fleet);

    Fleet getFleet();

    void rearm();

    void healAll();

    long getDamage();

    void receiveDamage(long amount);

    long getDesiredRepair();

    void repair(long amount);

    /**
     * Whether the crew holds together under the damage taken.
     */
    boolean checkSoulIntegrity();

    void sparesShortfall(double severity);

    void updateFactionKnowledge(Faction faction);

    void addLoot(FreightStore loot, double lootQuality);

    /**
     * Tells whether scale has any effect; DefaultFleetMember ignores scale on hulls that are not
     * extensible.
     */
    boolean isExtensible();

    /**
     * Multiplies the hull's size by factor; DefaultFleetMember ignores factors of 1 or less.
     */
    void scale(int factor);

    boolean isConstructionSuspended();

    /**
     * DefaultFleetMember returns 0, because members are not sold.
     */
    long getExportPrice();

    // Listeners

    void addFleetMemberListener(FleetMemberListener l);

    void removeFleetMemberListener(FleetMemberListener l);

    void fireHullModelUpdated();

    void fireEquipmentUpdated();

    void fireFactoryAdded(Factory factory);

    void fireFactoryRemoved(Factory factory);

    void fireFacilityAdded(Facility facility);

    void fireFacilityRemoved(Facility facility);

    // Docking and shipyard

    DockModel getDockModel();

    DockSummary getDockSummary();

    /**
     * The carrier this member is docked with, as set by setDocked; undock ends it.
     */
    FleetMember getDockedWith();

    /**
     * Docks this member with entity.
     *
     * @return false if entity cannot take it.
     */
    boolean setDocked(FleetMember entity);

    void undock();

    void fireDockContentsChanged();

    InstallationShipyardModel getShipyardModel();

    ShipyardSummary getShipyardSummary();

    void fireShipyardContentsChanged();

    // Size and upkeep

    long getSpecifiedVolume();

    /**
     * Shown as text in the first row of the capabilities table.
     */
    int getHullClass();

    long getCargoCapacity();

    long getInhabitantCapacity();

    long getMaintenance();

    /**
     * Maintenance in standard cargo units: 2048 maintenance make one.
     */
    double getMaintenanceSCU();

    /**
     * Shown only in the current column of the capabilities table.
     */
    long getThreatValue();

    // Performance

    double getAcceleration();

    /**
     * Acceleration divided by standard gravity, as AttributeModel computes it.
     */
    double getAccelerationInG();

    DoubleProperty getAccelerationInGProperty();

    double getJumpDriveRange();

    DoubleProperty getJumpDriveRangeProperty();

    double getSEWRange();

    double getDredgeFactor();

    double getInfrastructureFactor();

    double getWarpBoost();

    // Weapons and defence

    MunitionModel getMunitionModel();

    boolean generateMirrorField();

    boolean installAblativeArmour();

    CapabilitiesView getCapabilitiesView();

    /**
     * The current strength falls with damage, and the Desired variant gives the undamaged value;
     * CapabilitiesView shows the two side by side.
     */
    double getArmourStrength();

    double getDesiredArmourStrength();

    double getDeflectorFieldStrength();

    double getDesiredDeflectorFieldStrength();

    double getDeflectorStabiliserBoost();

    double getEPMStrength();

    double getDesiredEPMStrength();

    double getEPMAgencyBoost();

    double getEPMResistanceMultiplier();

    double getDeflectorResistanceMultiplier(EmplacementType type);

    double getArmourResistanceMultiplier(EmplacementType type);

    double getHullResistanceMultiplier(EmplacementType type);

    double getAntiMatterYieldMultiplier();

    double getNovaYieldMultiplier();

    double getDissociatorYieldMultiplier();

    double getEMYieldMultiplier();

    /**
     * Whole-number bonus, shown the same in both capability columns.
     */
    int getTargettingBonus();

    int getEvasionBonus();

    // Models

    AttributeModel getAttributeModel();

    SkillModel getSkillModel();

    FreightStore getFreightStore();

    List<Factory> getFactories();

    /**
     * DefaultFleetMember always returns an empty list.
     */
    List<Facility> getFacilities();

    boolean containsInstallation(Installation installation);

    ResourceZone getResourceZone();

    // Information

    InfoGenerator getInfoGenerator();

    List<InfoPanel> getInfoPanels();

    /**
     * May be null; DefaultFleetMember has no configuration panel.
     */
    InfoPanel getConfigurationPanel();
}
