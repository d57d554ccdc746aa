/*
 * Base for fleet members. It holds the shared state (identity, fleet membership, damage, docking,
 * mountings and listeners) and derives size, upkeep, threat, defence and loot from the module
 * counts that subclasses report. Membership, listener, destruction and docking changes run under
 * the lock from BigLock, and UI refreshes are posted to the Swing thread through fireInfoUpdated.
 * init must run before recover and before anything that uses the context, such as damage rolls or
 * the info generator.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.HardpointViewPanel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * What ships and installation-backed members share: fleet membership, listeners, damage, docking,
 * hardpoints and the figures that follow from the modules of each section. Subclasses say how
 * many modules each section has, and build the capabilities from their equipment.
 */
public abstract class AbstractFleetMember implements FleetMember, LightweightDockContainer {

    /** Volume units per hull module. */
    public final static long MODULE_VOLUME = EquipmentCapabilities.MODULE_VOLUME;

    /** Cargo units per cargo module. */
    public final static long CARGO_PER_MODULE = 20L;

    /** Inhabitants per accommodation module. */
    public final static long INHABITANTS_PER_MODULE = 5L;

    /**
     * Loot rolls draw from this static source, not from the context randomizer used for damage.
     */
    private final static Random LOOT_RANDOM = new Random();

    /**
     * Fallback used when the member has neither a controlling faction nor a supply of its own, so
     * generateMirrorField and installAblativeArmour then ask it.
     */
    private final static MunitionModel INFINITE_MUNITIONS = new InfiniteMunitionModel();

    private final long uid;

    private String name;

    private Designation designation;

    protected DiasporaContext context;

    private final FleetMembership fleetMembership = new FleetMembership(this);

    private boolean destroyed = false;

    /**
     * Absolute damage in volume units. It is compared with getVolume to give the percentages used
     * for collapse, the soul check and the undamaged share.
     */
    private long damage;

    /**
     * Cached by recalcThreat and reset to zero on destruction.
     */
    private long threatValue;

    protected final EquipmentCapabilities capabilities = new EquipmentCapabilities();

    /**
     * Starts with no dock modules; recover sets the real count from getDockModules.
     */
    protected final LightweightDockModel dockModel = new LightweightDockModel(this, 0);

    /**
     * The carrier this member is docked inside, or null. It is set by setDocked and cleared by
     * undock.
     */
    private FleetMember dockedWith = null;

    private final MountingList mountings;

    private final MunitionSupply munitionSupply;

    /**
     * Created on the first add and dropped when the last listener leaves, so null means nobody is
     * listening. Copy-on-write lets the notification loops run while the list changes.
     */
    private CopyOnWriteArrayList<FleetMemberListener> listeners = null;

    /**
     * Built lazily by getInfoGenerator; until then fireInfoUpdated has nothing to refresh.
     */
    private FleetMemberInfoGenerator infoGenerator;

    protected AbstractFleetMember(long uid, String name, MountingList mountings, MunitionSupply munitionSupply) {
        this.uid = uid;
        this.name = name;
        this.mountings = mountings;
        this.munitionSupply = munitionSupply;
    }

    protected abstract long getCargoModules();

    protected abstract long getDockModules();

    protected abstract long getShipyardModules();

    protected abstract long getEquipmentModules();

    protected abstract long getAccommodationModules();

    protected abstract long getIndustrialModules();

    /**
     * Every locking method here takes the lock from BigLock rather than a lock of its own.
     */
    protected final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    public long getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        fireInfoUpdated();
    }

    public Designation getDesignation() {
        return designation;
    }

    public void setDesignation(Designation designation) {
        this.designation = designation;
        fireInfoUpdated();
    }

    public boolean isSovereign() {
        return !isMobile();
    }

    @Override
    public String toString() {
        return getName();
    }

    public void init(DiasporaContext context) {
        this.context = context;
        // Membership and mountings receive the context before any use, and the member keeps it for
        // random rolls and UI panels.
        fleetMembership.init(context);
        mountings.init(context, this);
    }

    public void recover() {
        // Mountings are restored first because recalcThreat reads their emplacements and status.
        mountings.recover();
        dockModel.setModules(getDockModules());
        recalcThreat();
    }

    public void recoverFleet(Fleet fleet) {
        fleetMembership.recoverFleet(fleet);
    }

    /**
     * Docked members follow into the new fleet, then listeners are told.
     */
    public void setFleet(final Fleet fleet) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            fleetMembership.setFleet(fleet);
            // Docked members are moved along too. The lock is a ReentrantLock, so the same thread
            // can take it again in a nested setFleet without blocking.
            dockModel.apply(new DockModel.DockAction() {
                public void act(FleetMember entity) {
                    entity.setFleet(fleet);
                }
            });
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberFleetChanged(this, fleet);
                }
            }
            fireInfoUpdated();
        } finally {
            lock.unlock();
        }
    }

    public Fleet getFleet() {
        return fleetMembership.getFleet();
    }

    public Faction getFaction() {
        // Faction and freight store both come through the fleet, so both are null while the member
        // has no fleet.
        Fleet fleet = getFleet();
        return fleet == null ? null : fleet.getFaction();
    }

    public FreightStore getFreightStore() {
        Fleet fleet = getFleet();
        return fleet == null ? null : fleet.getFreightStore();
    }

    // Listeners

    public void addFleetMemberListener(FleetMemberListener l) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<FleetMemberListener>();
            }
            listeners.add(l);
        } finally {
            lock.unlock();
        }
    }

    public void removeFleetMemberListener(FleetMemberListener l) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (listeners != null) {
                listeners.remove(l);
                if (listeners.isEmpty()) {
                    listeners = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    protected FleetMemberHullModel getHullModel() {
        // Subclasses that have a hull model override this; otherwise listeners receive null.
        return null;
    }

    public void fireHullModelUpdated() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberHullModelUpdated(this, getHullModel());
                }
            }
        } finally {
            lock.unlock();
        }
        // The info refresh is posted outside the lock and runs later on the Swing thread.
        fireInfoUpdated();
    }

    public void fireEquipmentUpdated() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberEquipmentUpdated(this);
                }
            }
        } finally {
            lock.unlock();
        }
        fireInfoUpdated();
    }

    public void fireMountsUpdated() {
        // Mountings change the summed impact, so threat is recomputed before the view refreshes.
        recalcThreat();
        fireInfoUpdated();
    }

    public void fireFactoryAdded(Factory factory) {
        fireInfoUpdated();
    }

    public void fireFactoryRemoved(Factory factory) {
        fireInfoUpdated();
    }

    public void fireFacilityAdded(Facility facility) {
        fireInfoUpdated();
    }

    public void fireFacilityRemoved(Facility facility) {
        fireInfoUpdated();
    }

    public void fireShipyardContentsChanged() {
        fireInfoUpdated();
    }

    /**
     * Refreshes the info window later on the Swing thread, if one was built.
     */
    protected void fireInfoUpdated() {
        // The null check on the generator happens when the task runs on the Swing thread, not when
        // it is posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (infoGenerator != null) {
                    infoGenerator.fireUpdated();
                }
            }
        });
    }

    public InfoGenerator getInfoGenerator() {
        // Created once on first request and kept, so later fireInfoUpdated calls reach it.
        if (infoGenerator == null) {
            infoGenerator = new FleetMemberInfoGenerator(this, context);
        }
        return infoGenerator;
    }

    public List<InfoPanel> getInfoPanels() {
        List<InfoPanel> panels = new LinkedList<InfoPanel>();
        panels.add(new FleetMemberViewPanel(context, this));
        panels.add(new HardpointViewPanel(context, this));
        return panels;
    }

    public CapabilitiesView getCapabilitiesView() {
        return new CapabilitiesView(this);
    }

    // Destruction and damage

    /**
     * Runs once: undocks, leaves the fleet and releases whatever is docked.
     */
    public void destroy() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (destroyed) {
                return;
            }
            // Undocking comes first, so the carrier's dock model no longer lists this member.
            undock();
            destroyed = true;
            // Set to zero directly; from here on recalcThreat would also give 0.
            threatValue = 0l;
            fleetMembership.destroy();
            dockModel.destroy();
            mountings.destroy();
            fireInfoUpdated();
        } finally {
            lock.unlock();
        }
    }

    public boolean isDestroyed() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // The flag is read under the same lock that destroy sets it under.
            return destroyed;
        } finally {
            lock.unlock();
        }
    }

    public long getDamage() {
        return damage;
    }

    public void setDamage(long damage) {
        // Sets damage directly, with no collapse check and no threat recompute, unlike
        // receiveDamage.
        this.damage = damage;
    }

    /**
     * As for bases: past 40% damage the hull may collapse, and the hardpoints take the hit too.
     */
    public void receiveDamage(long amount) {
        // Non-positive amounts and destroyed members are ignored, so this method never lowers
        // damage.
        if (amount <= 0 || isDestroyed()) {
            return;
        }
        long volume = getVolume();
        damage += amount;
        Random r = context.getRandomizer();
        // Both are whole percentages of volume, and a member with no volume counts as fully
        // damaged.
        int damFactor = volume == 0l ? 100 : (int) (damage * 100l / volume);
        int damAmount = volume == 0l ? 100 : (int) (amount * 100l / volume);
        // Example: volume 1000, damage 450 after a hit of 100 gives 45 and 10. The two rolls of 0
        // to 9 make a total of 55 to 73, so collapse needs the rolls to sum to 6 or more. At 40%
        // damage or less the hull never collapses.
        if (damFactor > 40 && r.nextInt(10) + r.nextInt(10) + damFactor + damAmount > 60) {
            destroy();
            return;
        }
        // Only a hull that survives passes the hit on to the hardpoints and refreshes threat.
        mountings.receiveDamage(amount);
        recalcThreat();
        fireInfoUpdated();
    }

    /**
     * Passes when a 0..9 roll plus the damage percentage is at most 30.
     */
    public boolean checkSoulIntegrity() {
        long volume = getVolume();
        int damFactor = volume == 0l ? 100 : (int) (damage * 100l / volume);
        // Example: at 25% damage the check passes only on rolls 0 to 5, and above 30% it always
        // fails.
        return context.getRandomizer().nextInt(10) + damFactor <= 30;
    }

    public void healAll() {
        // Clears hull and hardpoint damage, then recomputes threat to match.
        damage = 0l;
        mountings.healAll();
        recalcThreat();
    }

    public long getDesiredRepair() {
        if (damage == 0) {
            return 0;
        }
        // The repair wanted grows with the intact volume to the power 0.666, plus one, and never
        // exceeds the damage. Volume 1000 with damage 200 gives 1 + 85 = 86.
        return Math.min(damage, 1l + (long) Math.pow(getVolume() - damage, 0.666d));
    }

    public void repair(long amount) {
        if (amount > 0l) {
            // Damage never goes below zero, and the mountings are fully healed whatever the
            // amount, even zero.
            damage = Math.max(0l, damage - amount);
        }
        mountings.healAll();
        recalcThreat();
    }

    /**
     * A shortage of spare parts wears the hull: severity 1 costs a thousandth of the volume.
     */
    public void sparesShortfall(double severity) {
        // Example: severity 0.5 on volume 4000 wears 2, and results under one whole unit are
        // dropped.
        long wear = (long) (severity * getVolume() / 1000d);
        if (wear > 0) {
            receiveDamage(wear);
        }
    }

    private double getUndamagedShare() {
        long volume = getVolume();
        // The share of volume left undamaged, between 0 and 1. Zero volume gives 0, which zeroes
        // armour, deflector and EPM.
        return volume == 0l ? 0d : Math.max(0d, 1d - (damage / (double) volume));
    }

    // Sizes

    public int getHullClass() {
        return EquipmentCapabilities.getHullClass(getVolume());
    }

    public long getCargoCapacity() {
        return getCargoModules() * CARGO_PER_MODULE;
    }

    public long getInhabitantCapacity() {
        return getAccommodationModules() * INHABITANTS_PER_MODULE;
    }

    /**
     * The same weights as bases: accommodation 1, cargo 2, dock 2, shipyard 5, equipment 10 and
     * industrial 10 per module.
     */
    public long getMaintenance() {
        return getAccommodationModules()
            + (getCargoModules() * 2)
            + (getEquipmentModules() * 10)
            + (getDockModules() * 2)
            + (getShipyardModules() * 5)
            + (getIndustrialModules() * 10);
    }

    public double getMaintenanceSCU() {
        return getMaintenance() / 2048d;
    }

    // Threat

    /**
     * sqrt(summed weapon impact of active hardpoints) × sqrt(total defence / 80), never below the
     * hull class; 0 once destroyed.
     */
    protected void recalcThreat() {
        if (destroyed) {
            threatValue = 0l;
            return;
        }
        long impact = 0l;
        // Only active hardpoints with an emplacement count; hardpoints in any other status add
        // nothing.
        for (HardpointModel model : mountings) {
            Emplacement e = model.getEmplacement();
            if (e != null && model.getStatus() == HardpointStatus.Active) {
                impact += e.getBaseImpact();
            }
        }
        // Defence uses the current strengths, which shrink with damage, so threat falls as the
        // hull is hurt.
        double defence = getArmourStrength() + getDeflectorFieldStrength() + getEPMStrength();
        // Example: impact 100 with defence 320 gives sqrt 100 × sqrt 4 = 20.
        threatValue = Math.max(getHullClass(), (long) (Math.sqrt(impact) * Math.sqrt(defence / 80.0)));
    }

    public long getThreatValue() {
        return threatValue;
    }

    // Hardpoints and munitions

    public MountingList getHardpoints() {
        return mountings;
    }

    public int getHardpointCountLimit() {
        // One more than the hull class. It is also the per-type munition ceiling used by rearm and
        // by the rearm rendezvous.
        return getHullClass() + 1;
    }

    public long getHardpointVolumeLimit() {
        // Only whole modules count; a remainder under MODULE_VOLUME is dropped.
        return HardpointUtil.getHardpointVolume(getVolume() / MODULE_VOLUME);
    }

    public int getSpecifiedHardpointCountLimit() {
        // Same rules as the current limits, but based on the specified volume rather than the
        // present one.
        return EquipmentCapabilities.getHullClass(getSpecifiedVolume()) + 1;
    }

    public long getSpecifiedHardpointVolumeLimit() {
        return HardpointUtil.getHardpointVolume(getSpecifiedVolume() / MODULE_VOLUME);
    }

    /**
     * The munitions the member carries itself; null if it carries none.
     */
    protected MunitionSupply getMunitionSupply() {
        return munitionSupply;
    }

    /**
     * The faction controller's model if there is one, else the member's own supply.
     */
    public MunitionModel getMunitionModel() {
        // A faction-wide model takes precedence, so members of a controlled faction draw from
        // shared stocks and their own supply is bypassed.
        Faction faction = getFaction();
        if (faction != null) {
            FactionController ctrl = faction.getFactionController();
            if (ctrl != null) {
                return ctrl.getMunitionModel();
            }
        }
        return munitionSupply == null ? INFINITE_MUNITIONS : munitionSupply;
    }

    public boolean generateMirrorField() {
        return getMunitionModel().acquireMirrorField(1);
    }

    public boolean installAblativeArmour() {
        return getMunitionModel().acquireAblativeArmour(1);
    }

    /**
     * Tops the member's own munitions up from the fleet store, one of each per hardpoint allowed.
     */
    public void rearm() {
        if (munitionSupply != null) {
            munitionSupply.rearm(getFreightStore(), getHardpointCountLimit());
        }
    }

    // Performance

    public double getAcceleration() {
        return getAttributeModel().getAcceleration();
    }

    public double getAccelerationInG() {
        return getAttributeModel().getAccelerationInG();
    }

    public DoubleProperty getAccelerationInGProperty() {
        return new DoubleProperty(getAccelerationInG());
    }

    public double getJumpDriveRange() {
        return getAttributeModel().getJumpDriveRange();
    }

    public DoubleProperty getJumpDriveRangeProperty() {
        return new DoubleProperty(getJumpDriveRange());
    }

    public double getSEWRange() {
        return getAttributeModel().getSEWRange();
    }

    public double getDredgeFactor() {
        return getAttributeModel().getDredgeFactor();
    }

    public double getInfrastructureFactor() {
        return getAttributeModel().getInfrastructureFactor();
    }

    public double getWarpBoost() {
        return getAttributeModel().getWarpBoost();
    }

    // Defence and yields

    public void updateFactionKnowledge(Faction faction) {
        if (faction != null) {
            // A null faction leaves the previous knowledge in place.
            capabilities.setFactionKnowledge(faction.getFactionKnowledge());
        }
    }

    public double getArmourStrength() {
        // Scaled by the undamaged share; the Desired variant gives the figure at no damage.
        return getUndamagedShare() * capabilities.getArmourStrength(getVolume());
    }

    public double getDesiredArmourStrength() {
        return capabilities.getArmourStrength(getVolume());
    }

    public double getDeflectorFieldStrength() {
        return getUndamagedShare() * capabilities.getDeflectorFieldStrength(getVolume());
    }

    public double getDesiredDeflectorFieldStrength() {
        return capabilities.getDeflectorFieldStrength(getVolume());
    }

    public double getDeflectorStabiliserBoost() {
        return capabilities.getDeflectorStabiliserBoost(getVolume());
    }

    public double getEPMStrength() {
        return getUndamagedShare() * capabilities.getEPMStrength(getVolume());
    }

    public double getDesiredEPMStrength() {
        return capabilities.getEPMStrength(getVolume());
    }

    public double getEPMAgencyBoost() {
        return capabilities.getEPMAgencyBoost(getVolume());
    }

    public double getEPMResistanceMultiplier() {
        return capabilities.getEPMResistanceMultiplier();
    }

    public double getDeflectorResistanceMultiplier(EmplacementType type) {
        return capabilities.getDeflectorResistanceMultiplier(type);
    }

    public double getArmourResistanceMultiplier(EmplacementType type) {
        return capabilities.getArmourResistanceMultiplier(type);
    }

    public double getHullResistanceMultiplier(EmplacementType type) {
        return capabilities.getHullResistanceMultiplier(type);
    }

    public double getAntiMatterYieldMultiplier() {
        return capabilities.getAntiMatterYieldMultiplier();
    }

    public double getNovaYieldMultiplier() {
        return capabilities.getNovaYieldMultiplier();
    }

    public double getDissociatorYieldMultiplier() {
        return capabilities.getDissociatorYieldMultiplier();
    }

    public double getEMYieldMultiplier() {
        return capabilities.getEMYieldMultiplier();
    }

    /**
     * Equipment bonus plus crew skill.
     */
    public int getTargettingBonus() {
        return capabilities.getTargettingBonus() + getSkillModel().getTargettingSkill();
    }

    public int getEvasionBonus() {
        return capabilities.getEvasionBonus() + getSkillModel().getEvasionSkill();
    }

    // Docking

    public DockModel getDockModel() {
        return dockModel;
    }

    public DockSummary getDockSummary() {
        return dockModel.getSummary();
    }

    public FleetMember getDockedWith() {
        return dockedWith;
    }

    public boolean setDocked(FleetMember entity) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Refuses null, itself, or a member that is already docked, and returns false in those
            // cases.
            if (entity == null || entity == this || dockedWith != null) {
                return false;
            }
            try {
                // The carrier's dock model is filled before dockedWith is set, so a dock overflow
                // leaves this member undocked.
                entity.getDockModel().add(this);
            } catch (DockOverflowException e) {
                return false;
            }
            dockedWith = entity;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void undock() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (dockedWith != null) {
                FleetMember carrier = dockedWith;
                // dockedWith is cleared before the removal from the carrier, so anything the dock
                // model triggers already sees this member undocked.
                dockedWith = null;
                carrier.getDockModel().remove(this);
            }
        } finally {
            lock.unlock();
        }
    }

    public void fireDockContentsChanged() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // A destroyed or fleetless member has no fleet to update.
            if (destroyed || getFleet() == null) {
                return;
            }
            getFleet().updateFleetDocked();
        } finally {
            lock.unlock();
        }
    }

    // Loot

    /**
     * Xenotech from the equipment and weapons, hull plating (a tenth of the modules) and command
     * systems (a quarter of that), plus crew as pirates, prisoners or refugees, as for bases.
     */
    public void addLoot(FreightStore loot, double lootQuality) {
        Faction faction = getFaction();
        // Members outside any faction drop no loot.
        if (faction == null) {
            return;
        }
        // Example: 80 hull modules give 8 plating and 2 command systems, before loot quality is
        // applied.
        long hullModules = getVolume() / MODULE_VOLUME;
        long hullPlating = hullModules / 10;
        long commandSystems = hullPlating / 4;
        long weapons = 0;
        for (HardpointModel hpm : mountings) {
            if (hpm.getEmplacement() != null) {
                weapons += hpm.getEmplacement().getVolume();
            }
        }
        // All xenotech loot is tagged with the faction's group as its subtype.
        XenotechFreightSubType xst = new XenotechFreightSubType(faction.getGroup());
        // Each loot line goes through getLootAmount, so every item gets its own random roll.
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_COMMAND_SYSTEMS, xst, getLootAmount(commandSystems * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, xst, getLootAmount(capabilities.getModules(EquipmentType.DeflectorField) * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, xst, getLootAmount(capabilities.getModules(EquipmentType.DeflectorStabliser) * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_EPM_SYSTEMS, xst, getLootAmount(capabilities.getModules(EquipmentType.EPMShell) * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_HULL_PLATING, xst, getLootAmount(hullPlating * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_WEAPON_SYSTEMS, xst, getLootAmount(weapons * lootQuality)), false);
        // Crew loot scales with accommodation modules, not with inhabitant capacity, and abandoned
        // factions yield no crew.
        long inhabitants = (long) (getAccommodationModules() * lootQuality);
        if (faction.getGroup() == Group.Privateer) {
            loot.addUpdate(new FreightItem(FreightType.LIVE_PIRATES, getLootAmount(inhabitants)), false);
        } else if (faction.getGroup() != Group.Abandoned) {
            // A military designation yields prisoners; any other designation, including none,
            // yields refugees.
            FreightType crew = getDesignation() == Designation.Military ? FreightType.LIVE_PRISONERS : FreightType.LIVE_REFUGEES;
            loot.addUpdate(new FreightItem(crew, getLootAmount(inhabitants)), false);
        }
    }

    /**
     * Destroyed members yield 0.5% to 3% of max, intact ones 10% to 60%.
     */
    private long getLootAmount(double max) {
        if (destroyed) {
            // Example: a max of 100 gives 0 to 2 when destroyed, or 10 to 59 when intact, since
            // fractions are truncated.
            return (long) ((max / 200d) + (LOOT_RANDOM.nextDouble() * (max / 40d)));
        }
        return (long) ((max / 10d) + (LOOT_RANDOM.nextDouble() * (max / 2d)));
    }
}
