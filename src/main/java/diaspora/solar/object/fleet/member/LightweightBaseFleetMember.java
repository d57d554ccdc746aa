/*
 * Models a stationary base whose size is a module count, split by the template's proportions into
 * cargo, dock, shipyard, equipment, accommodation, recreation and industrial modules. setModules
 * recomputes every derived count, the defensive capabilities and the dock size in one step.
 * Construction grows modules toward desiredModules in timed increments queued on the context's
 * task manager, and each increment may draw foreign-aid supplies from the fleet's freight store.
 * Damage scales armour, deflector and EPM strength, can collapse the hull, and shapes threat and
 * loot. Locked methods share the global BigLock, and init must supply the context before recover,
 * construction, damage or hardpoint calls.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointContainer;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.HardpointViewPanel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * A fleet member that cannot move, jump or dock with another ship, and owns no factories or
 * facilities of its own. Many interface methods therefore return zero, null, false or an empty
 * list. Its industrial share only becomes real factories when inflate builds a complete
 * installation from the same module split.
 */
public class LightweightBaseFleetMember implements FleetMember, LightweightDockContainer, HardpointContainer {
    
    private final long uid;
    
    private final LightweightBaseTemplate template;

    private String name;

    private DiasporaContext context;

    /**
     * Holds the fleet this member belongs to and is given this member at creation. Its fleet backs
     * getFleet, getFreightStore and every faction lookup below.
     */
    private final FleetMembership fleetMembership = new FleetMembership(this);

    /**
     * Set by destroy and never cleared. Once set, it zeroes the threat value, stops construction
     * and shrinks loot yields.
     */
    private boolean destroyed = false;
    
    /**
     * Accumulated damage in the same units as getVolume (modules * 30). The ratio damage / volume
     * drives strength loss, hull collapse and the soul-integrity check.
     */
    private long damage;
    
    private final LightweightDockModel dockModel;

    private final SkillModel skillModel;
    
    /**
     * Currently built modules. Change it only through setModules, so that the derived counts,
     * capabilities and dock size stay in step.
     */
    private long modules;
    
    /**
     * Target size. Construction increments raise modules toward it, and the constructor starts it
     * equal to modules.
     */
    private long desiredModules;
    
    /**
     * Absolute clock time of the pending construction increment, or 0 when none is queued.
     * scheduleConstruction only queues when this is 0, so at most one increment is pending at a
     * time.
     */
    private long constructionCompletionTimeMillans;
    
    /**
     * This and the six counts below are derived in setModules by multiplying modules by a template
     * proportion and truncating. The parts may therefore sum to less than modules.
     */
    private long cargoModules;
    
    private long dockModules;
    
    private long shipyardModules;
    
    private long equipmentModules;
    
    private long accommodationModules;
    
    private long recreationModules;

    private long industrialModules;

    private FleetMemberInfoGenerator infoGenerator;
    
    /**
     * Defence and weapon multipliers built from the equipment module split. setModules resets and
     * refills them on each call.
     */
    private final EquipmentCapabilities capabilities = new EquipmentCapabilities();
    
    /**
     * Null while no listener is registered. It is created on the first add and set back to null
     * when the last listener is removed, so every fire method checks for null first.
     */
    private CopyOnWriteArrayList<FleetMemberListener> listeners = null;

    /**
     * Clock time when mountings was last built. getHardpoints rebuilds the list once more than 1
     * << 29 (536,870,912) millans have passed since then.
     */
    private long mountingsCreatedMillans = 0l;
    
    /** A lazily-constructed MountingList of all Mountings that this FleetMember includes. */
    private MountingList mountings = null;
    
    /**
     * Cached by recalcThreat, which runs in recover and after each construction increment. Damage
     * alone does not refresh it.
     */
    private long threatValue;
    
    /**
     * Created on first request and reused afterwards.
     */
    private LightweightBaseConfigurationPanel configurationPanel = null;
    
    /**
     * Fallback returned by getMunitionModel when the fleet, faction or faction controller is
     * missing.
     */
    private final static MunitionModel INFINITE_MUNITIONS = new InfiniteMunitionModel();
    
    /**
     * A single manifest item of foreign-aid supplies with quantity 16. incrementConstruction
     * offers it to the fleet's freight store when it requests extra modules.
     */
    protected final static List<ManifestItem> FOREIGN_AID = new LinkedList<ManifestItem>();

    static {
        FOREIGN_AID.add(new ManifestItem(FreightType.SUPPLIES_FOREIGN_AID, 16));
    }
    
    /**
     * A dock that holds nothing and refuses every ship: add throws, canDock is false, and all
     * capacities and loads are zero.
     */
    private final static DockModel NO_DOCK = new DockModel() {

        public void apply(DockAction action) {
        }
        
        // One summary instance is shared by every caller of getSummary and always reports zero.
        final DockSummary summary = new DockSummary() {

            public long getDockLoad() {
                return 0;
            }

            public long getDockCapacity() {
                return 0;
            }
        };
        
        public void add(FleetMember entity) throws DockOverflowException {
            throw new DockOverflowException("no dock");
        }

        public boolean canDock(FleetMember entity) {
            return false;
        }

        public void destroy() {
        }

        public long getAvailableCapacity() {
            return 0;
        }

        public long getDockCapacity() {
            return 0;
        }

        public long getLoad() {
            return 0;
        }

        public DockSummary getSummary() {
            return summary;
        }

        public void remove(FleetMember entity) {
        }

        public void removeAll() {
        }
        
    };
    
    /**
     * The target starts equal to the starting size, so no construction is pending until
     * setDesiredModules raises it. The dock model is created empty and then sized by setModules.
     * context stays null until init is called.
     */
    public LightweightBaseFleetMember(long uid, long modules, LightweightBaseTemplate template, SkillModel skillModel) {
        super();
        this.uid = uid;
        this.template = template;
        this.skillModel = skillModel;
        this.dockModel = new LightweightDockModel(this, 0);
        this.desiredModules = modules;
        setModules(modules);
    }
    
    public long getModules() {
        return modules;
    }

    /**
     * Example: modules 100, cargo proportion 0.25 and equipment proportion 0.3 give 25 cargo and
     * 30 equipment modules. An armour proportion of 0.5 then gives 15 armour modules. Every cast
     * truncates toward zero.
     */
    public void setModules(long modules) {
        this.modules = modules;
        cargoModules = (long) (modules * template.getCargoProportion());
        dockModules = (long) (modules * template.getDockProportion());
        shipyardModules = (long) (modules * template.getShipyardProportion());
        equipmentModules = (long) (modules * template.getEquipmentProportion());
        accommodationModules = (long) (modules * template.getAccommodationProportion());
        recreationModules = (long) (modules * template.getRecreationProportion());
        industrialModules = (long) (modules * template.getIndustrialProportion());
        // Equipment sub-types are proportions of the equipment modules, not of the whole base.
        long armour = (long) (equipmentModules * template.getEquipmentArmourProportion());
        long dfg = (long) (equipmentModules * template.getEquipmentDeflectorFieldProportion());
        long dst = (long) (equipmentModules * template.getEquipmentDeflectorStabiliserProportion());
        long epm = (long) (equipmentModules * template.getEquipmentEPMShellProportion());
        long epma = (long) (equipmentModules * template.getEquipmentEPMAgencyProportion());
        // Cleared first so that repeated calls replace the equipment totals instead of adding to
        // them.
        capabilities.reset();
        EquipmentDesign.addCapabilities(EquipmentType.Armour, armour, armour, capabilities);
        EquipmentDesign.addCapabilities(EquipmentType.DeflectorField, dfg, dfg, capabilities);
        EquipmentDesign.addCapabilities(EquipmentType.DeflectorStabliser, dst, dst, capabilities);
        EquipmentDesign.addCapabilities(EquipmentType.EPMShell, epm, epm, capabilities);
        EquipmentDesign.addCapabilities(EquipmentType.EPMAgency, epma, epma, capabilities);
        // The dock capacity follows the new dock share before listeners hear that the hull
        // changed.
        dockModel.setModules(dockModules);
        fireHullModelUpdated();
    }

    /**
     * Must run before recover, getHardpoints, receiveDamage or construction, because all of them
     * read context.
     */
    public void init(DiasporaContext context) {
        this.context = context;
        fleetMembership.init(context);
    }

    /**
     * Runs only once per instance. If a completion time was already set, for example through
     * setConstructionCompletionTimeMillans, that exact time is registered again with the task
     * manager. Otherwise a new increment is queued if modules is below desiredModules.
     */
    public void recover() {
        if (!recovered) {
            if (constructionCompletionTimeMillans > 0l) {
                context.getTaskManager().
                    scheduleAbsolute(incrementConstructionRunnable, constructionCompletionTimeMillans);
            } else {
                scheduleConstruction();
            }
            // Needs context and a fleet with a faction, because getHardpoints looks up the faction
            // controller.
            recalcThreat();
            recovered = true;
        }
    }
    
    public void recoverFleet(Fleet fleet) {
        fleetMembership.recoverFleet(fleet);
    }

    /**
     * Under BigLock, moves this member and every entity docked with it to the new fleet, then
     * notifies listeners. The info refresh is posted to the Swing event thread rather than run
     * here under the lock.
     */
    public void setFleet(final Fleet fleet) {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            fleetMembership.setFleet(fleet);
            // Ships docked here follow their host into the same fleet.
            getDockModel().apply(new DockModel.DockAction() {
                public void act(FleetMember entity) {
                    entity.setFleet(fleet);
                }
            });
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberFleetChanged(this, fleet);
                }
            }
            SwingUtilities.invokeLater(new InfoGeneratorUpdate());
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public Fleet getFleet() {
        return fleetMembership.getFleet();
    }

    public void setName(String name) {
        this.name = name;
        SwingUtilities.invokeLater(new InfoGeneratorUpdate());
    }

    public void setDesignation(Designation designation) {
        // Ignored.
    }

    /**
     * Always the template's designation, because setDesignation ignores its argument.
     */
    public Designation getDesignation() {
        return template.getDesignation();
    }

    /**
     * The second listener argument is passed as null here.
     */
    public void fireHullModelUpdated() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberHullModelUpdated(this, null);
                }
            }
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public void fireMountsUpdated() {
    }

    public void fireEquipmentUpdated() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (listeners != null) {
                for (FleetMemberListener l : listeners) {
                    l.fleetMemberEquipmentUpdated(this);
                }
            }
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public void fireFactoryAdded(Factory factory) {
    }

    public void fireFactoryRemoved(Factory factory) {
    }

    public void fireFacilityAdded(Facility facility) {
    }

    public void fireFacilityRemoved(Facility facility) {
    }

    /**
     * On the first call, takes the template's generated name and caches it, so later calls return
     * the same name. setName replaces the cached name.
     */
    public String getName() {
        if (name == null) {
            name = template.getName(this);
        }
        return name;
    }

    /**
     * Because the list is copy-on-write, a listener that adds or removes listeners during a fire
     * loop does not disturb that loop; the loop keeps iterating over its snapshot.
     */
    public void addFleetMemberListener(FleetMemberListener l) {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<FleetMemberListener>();
            }
            listeners.add(l);
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public void removeFleetMemberListener(FleetMemberListener l) {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (listeners != null) {
                listeners.remove(l);
                if (listeners.size() == 0) {
                    listeners = null;
                }
            }
        } finally {
            BIG_LOCK.unlock();
        }
    }

    /**
     * Every locked method here shares the one reentrant lock from BigLock. That is why
     * fireDockContentsChanged can call isDestroyed while already holding it.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * A second call returns at once. The member undocks first and is marked destroyed before fleet
     * membership, dock and any existing mountings are torn down.
     */
    public void destroy() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (destroyed) {
                return;
            }
            undock();
            destroyed = true;
            fleetMembership.destroy();
            dockModel.destroy();
            if (mountings != null) {
                mountings.destroy();
            }
            SwingUtilities.invokeLater(new InfoGeneratorUpdate());
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public boolean isDestroyed() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            return destroyed;
        } finally {
            BIG_LOCK.unlock();
        }
    }
    
    public FleetMember getDockedWith() {
        return null;
    }

    /**
     * Does nothing once the member is destroyed or while it has no fleet. Otherwise it asks the
     * fleet to recompute its docked state.
     */
    public void fireDockContentsChanged() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (isDestroyed()) {
                return;
            }
            if (fleetMembership.getFleet() == null) {
                return;
            }
            fleetMembership.getFleet().updateFleetDocked();
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public DockModel getDockModel() {
        return dockModel;
    }

    public InstallationShipyardModel getShipyardModel() {
        return null;
    }

    public void fireShipyardContentsChanged() {
        
    }

    public boolean setDocked(FleetMember entity) {
        return false;
    }

    public void undock() {
    }

    private final ImageIcon getIcon(String name) {
        return IconLoader.getIcon(name);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Builds new panel instances on each call: a fleet-member view and a hardpoint view.
     */
    public List<InfoPanel> getInfoPanels() {
        List<InfoPanel> panels = new LinkedList<InfoPanel>();
        panels.add(new FleetMemberViewPanel(context, this));
        panels.add(new HardpointViewPanel(context, this));
        return panels;
    }
    
    public long getUID() {
        return uid;
    }

    public boolean isMobile() {
        return false;
    }

    /**
     * Derived from volume, that is modules * 30, so it changes as construction adds modules.
     */
    public int getHullClass() {
        return EquipmentCapabilities.getHullClass(getVolume());
    }

    public CapabilitiesView getCapabilitiesView() {
        return new CapabilitiesView(this);
    }

    public boolean isSovereign() {
        return true;
    }

    /**
     * One more hardpoint than the hull class; for example, hull class 3 allows 4.
     */
    public int getHardpointCountLimit() {
        return EquipmentCapabilities.getHullClass(getVolume()) + 1;
    }

    /**
     * Based on the built module count rather than on volume.
     */
    public long getHardpointVolumeLimit() {
        return HardpointUtil.getHardpointVolume(modules);
    }

    /**
     * A base has no separate specification, so the specified limits equal the actual ones.
     */
    public int getSpecifiedHardpointCountLimit() {
        return getHardpointCountLimit();
    }

    public long getSpecifiedHardpointVolumeLimit() {
        return getHardpointVolumeLimit();
    }

    /**
     * Only weapon emplacements add to impact. Example: total impact 400 and combined strength 3200
     * give sqrt(400) = 20 times sqrt(3200 / 80) ≈ 6.32, which truncates to 126. The result is
     * never below the hull class, and a destroyed base rates 0.
     */
    private void recalcThreat() {
        if (destroyed) {
            threatValue = 0l;
            return;
        }
        long impact = 0l;
        // May rebuild the mounting list if it is missing or stale.
        for (HardpointModel model : getHardpoints()) {
            Emplacement e = model.getEmplacement();
            if (e == null) {
                continue;
            }
            switch (e.getType()) {
            case AntiMatter:
            case ElectroMagnetic:
            case PhysicalDissociator:
            case NovaEmission:
                impact += e.getBaseImpact();
                break;
            default:
                break;
            }
        }
        double sqrtImpact = Math.sqrt(impact);
        // Uses the current, damage-reduced strengths, so a damaged base rates lower when this
        // runs.
        double d = getArmourStrength() + getDeflectorFieldStrength() + getEPMStrength();
        double sqrtDefence = Math.sqrt(d / 80.0);
        threatValue = Math.max(getHullClass(), (long) (sqrtImpact * sqrtDefence));
    }
    
    public long getThreatValue() {
        return threatValue;
    }

    /**
     * Heals mountings only if they have already been built; it does not create them.
     */
    public void healAll() {
        damage = 0l;
        if (mountings != null) mountings.healAll();
    }
    
    /**
     * Each module counts as 30 volume units. Hull class, damage percentages and strengths are all
     * measured against this.
     */
    public long getVolume() {
        return modules * 30L;
    }

    /**
     * The volume the base will have once construction reaches desiredModules.
     */
    public long getSpecifiedVolume() {
        return desiredModules * 30L;
    }

    public double getAcceleration() {
        return 0d;
    }

    public double getAccelerationInG() {
        return 0d;
    }

    public InfoPanel getConfigurationPanel() {
        if (configurationPanel == null) {
            configurationPanel = new LightweightBaseConfigurationPanel(this, context);
        }
        return configurationPanel;
    }

    public AttributeModel getAttributeModel() {
        return template.getAttributeModel();
    }

    public long getDamage() {
        return damage;
    }
    
    public void setDamage(long val) {
        damage = val;
    }

    public SkillModel getSkillModel() {
        return skillModel;
    }

    public String getType() {
        return template.getType();
    }
    
    public String getTypeClass() {
        return template.getTypeClass();
    }

    /**
     * 20 cargo units per cargo module.
     */
    public long getCargoCapacity() {
        return cargoModules * 20L;
    }

    public double getJumpDriveRange() {
        return 0d;
    }

    public double getSEWRange() {
        return 0d;
    }

    public double getDredgeFactor() {
        return 0d;
    }

    public double getInfrastructureFactor() {
        return 0d;
    }

    public double getWarpBoost() {
        return 0d;
    }

    /**
     * Builds the list from the owning faction's controller, or an empty list when there is none.
     * Requires a fleet with a faction. A rebuilt list is initialised and recovered before it is
     * returned, so callers always receive a ready list.
     */
    public MountingList getHardpoints() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            long timeInMillans = context.getClock().getTimeInMillans();
            // Regenerate the hardpoint list every so often:
            if (mountings == null || (timeInMillans - mountingsCreatedMillans) > (1l << 29)) {
                mountingsCreatedMillans = timeInMillans;
                FactionController ctrl = getFleet().getFaction().getFactionController();
                if (ctrl != null) {
                    mountings = ctrl.getBaseMountingList(this);
                } else {
                    mountings = new MountingList();
                }
                mountings.init(context, this);
                mountings.recover();
            }
            return mountings;
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public long getRecreationModules() {
        return recreationModules;
    }

    /**
     * Five inhabitants per accommodation module.
     */
    public long getInhabitantCapacity() {
        return accommodationModules * 5;
    }

    /**
     * Weighted upkeep per module type. Example: 10 accommodation, 20 cargo and 5 equipment modules
     * give 10 + 40 + 50 = 100.
     */
    public long getMaintenance() {
        return accommodationModules
            + (cargoModules * 2)
            + (equipmentModules * 10)
            + (dockModules * 2)
            + (shipyardModules * 5)
            + (industrialModules * 10);
    }

    /**
     * Maintenance in units of 2048; for example, 4096 gives 2.0.
     */
    public double getMaintenanceSCU() {
        return getMaintenance() / 2048d;
    }

    /**
     * Damage as a whole percentage of volume, plus a random 0 to 9; the check fails above 30. So
     * at 21% damage or less it always passes, and at 31% or more it always fails. With zero volume
     * the factor is 100, so it fails.
     */
    public boolean checkSoulIntegrity() {
        Random r = context.getRandomizer();
        long volume = getVolume();
        int damFactor = volume == 0l ? 100 : (int) (damage * 100l / volume);
        int soulIntegrity = r.nextInt(10) + damFactor;
        if (soulIntegrity > 30) {
            return false;
        }
        return true;
    }

    /**
     * Non-positive amounts are ignored. Once total damage exceeds 40% of volume, collapse is
     * rolled: two 0 to 9 rolls plus the damage percentage plus this hit's percentage must exceed
     * 60. Example: volume 3000, 1500 prior damage and a 300 hit give 60 + 10, so collapse is
     * certain.
     */
    public void receiveDamage(long amount) {
        if (amount <= 0) {
            return;
        }
        long volume = getVolume();
        damage += amount;
        Random r = context.getRandomizer();
        // Both percentages are integer divisions, so they truncate toward zero.
        int damFactor = volume == 0l ? 100 : (int) (damage * 100l / volume);
        int damAmount = volume == 0l ? 100 : (int) (amount * 100l / volume);
        if (damFactor > 40) {
            // Calculate if the hull collapses:
            int hullCollapse = r.nextInt(10) + r.nextInt(10) + damFactor + damAmount;
            if (hullCollapse > 60) {
                destroy();
            }
        }
        // Hardpoints receive the full amount after the collapse check, including on the hit that
        // destroys the base.
        getHardpoints().receiveDamage(amount);
    }

    /**
     * Scales full strength by the undamaged fraction; for example, 600 damage on volume 3000
     * leaves 80% of it.
     */
    public double getArmourStrength() {
        double percentRemaining = 1d - (damage / (double) getVolume());
        return percentRemaining * capabilities.getArmourStrength(getVolume());
    }

    /**
     * Full strength for the current size, with damage ignored.
     */
    public double getDesiredArmourStrength() {
        return capabilities.getArmourStrength(getVolume());
    }

    public double getDeflectorResistanceMultiplier(EmplacementType type) {
        return capabilities.getDeflectorResistanceMultiplier(type);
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

    public int getTargettingBonus() {
        return capabilities.getTargettingBonus();
    }

    public int getEvasionBonus() {
        return capabilities.getEvasionBonus();
    }

    public double getArmourResistanceMultiplier(EmplacementType type) {
        return capabilities.getArmourResistanceMultiplier(type);
    }

    public double getDeflectorFieldStrength() {
        // The deflector field strength is determined by the # installed modules:
        double percentRemaining = 1d - (damage / (double) getVolume());
        return percentRemaining * capabilities.getDeflectorFieldStrength(getVolume());
    }

    /**
     * Unlike the field strength, the boosts ignore damage.
     */
    public double getDeflectorStabiliserBoost() {
        return capabilities.getDeflectorStabiliserBoost(getVolume());
    }

    public double getEPMAgencyBoost() {
        return capabilities.getEPMAgencyBoost(getVolume());
    }

    public double getEPMResistanceMultiplier() {
        return capabilities.getEPMResistanceMultiplier();
    }

    public double getDesiredDeflectorFieldStrength() {
        return capabilities.getDeflectorFieldStrength(getVolume());
    }

    public double getEPMStrength() {
        double percentRemaining = 1d - (damage / (double) getVolume());
        return percentRemaining * capabilities.getEPMStrength(getVolume());
    }

    public double getDesiredEPMStrength() {
        return capabilities.getEPMStrength(getVolume());
    }

    public double getHullResistanceMultiplier(EmplacementType type) {
        return capabilities.getHullResistanceMultiplier(type);
    }
    
    public void rearm() {
    }

    public List<Factory> getFactories() {
        return Collections.emptyList();
    }

    public List<Facility> getFacilities() {
        return Collections.emptyList();
    }

    public boolean containsInstallation(Installation installation) {
        return false;
    }

    /**
     * Zero when undamaged, otherwise capped by getMaxRepair. Example: volume 3000 and damage 2000
     * leave 1000 undamaged, 1000^0.666 ≈ 99.5 truncates to 99, so the cap is 1 + 99 = 100.
     */
    public long getDesiredRepair() {
        if (damage == 0) {
            return 0;
        }
        return Math.min(damage, getMaxRepair());
    }

    /**
     * The leading 1 keeps the cap at least 1 whenever the power term truncates to 0.
     */
    private long getMaxRepair() {
        long undamaged = getVolume() - damage;
        return 1l + (long) Math.pow(undamaged, 0.666d);
    }

    /**
     * Damage is clamped at zero, and a non-positive amount leaves it unchanged. Existing mountings
     * are healed fully on every call, whatever the amount.
     */
    public void repair(long amount) {
        if (amount > 0l) {
            damage = Math.max(0l, damage - amount);
        }
        if (mountings != null) mountings.healAll();
    }

    /**
     * Walks fleet, faction and faction controller, and returns the infinite fallback as soon as
     * any of them is null.
     */
    public MunitionModel getMunitionModel() {
       Fleet fleet = getFleet();
       if (fleet != null) {
           Faction faction = fleet.getFaction();
           if (faction != null) {
               FactionController fctrl = faction.getFactionController();
               if (fctrl != null) {
                   return fctrl.getMunitionModel();
               }
           }
       }
       return INFINITE_MUNITIONS;
    }

    public DockSummary getDockSummary() {
        return dockModel.getSummary();
    }

    /**
     * A new summary on each call. Its load is always zero and its capacity is 20 per shipyard
     * module.
     */
    public ShipyardSummary getShipyardSummary() {
        return new ShipyardSummary() {
            public long getShipyardLoad() {
                return 0;
            }
            public long getShipyardCapacity() {
                return shipyardModules * 20L;
            }
        };
    }

    public String getTemplateID() {
        return template.getTemplateID();
    }

    public LightweightBaseTemplate getTemplate() {
        return template;
    }
    
    public long getDesiredModules() {
        return desiredModules;
    }

    /**
     * Only a changed target triggers scheduling. scheduleConstruction then does nothing while an
     * increment is pending or when modules already meets the target.
     */
    public void setDesiredModules(long desiredModules) {
        if (this.desiredModules != desiredModules) {
            this.desiredModules = desiredModules;
            scheduleConstruction();
        }
    }
    
    public long getConstructionCompletionTimeMillans() {
        return constructionCompletionTimeMillans;
    }

    public void setConstructionCompletionTimeMillans(long constructionCompletionTimeMillans) {
        this.constructionCompletionTimeMillans = constructionCompletionTimeMillans;
    }
    
    /**
     * A single runnable is reused for every scheduled increment.
     */
    private final Runnable incrementConstructionRunnable = new IncrementConstructionRunnable();
    
    /**
     * Guards recover so that a second call does not queue another increment.
     */
    private boolean recovered = false;
    
    private final class IncrementConstructionRunnable implements Runnable {
        public void run() {
            incrementConstruction();
        }
    }
    
    /**
     * buildUnit is 1 + 1.6 * modules^0.666 * build rate, truncated; with 1000 modules and rate 1
     * that is 160. The step is capped at desiredModules. If a gap still remains, the positive
     * amount the fleet's freight store returns for the foreign-aid request is added. Afterwards,
     * threat is refreshed and the next increment queued.
     */
    private void incrementConstruction() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            // A destroyed base returns here, so it neither grows nor queues another increment.
            if (isDestroyed()) {
                return;
            }
            long buildUnit = (long) (1d + 1.6d * Math.pow(modules, 0.666d) * context.getSettingsManager().getBuildRate());
            long newModules = Math.min(desiredModules, modules + buildUnit);
            Fleet fleet = getFleet();
            long desiredDiff = desiredModules - newModules;
            if (fleet != null &&  desiredDiff > 0) {
                // The freight request is limited to the modules still missing after the normal
                // step.
                buildUnit = Math.min(desiredDiff, buildUnit);
                long demanded = fleet.getFreightStore().acquire(FOREIGN_AID, new LinkedList<>(), buildUnit, new LinkedList<>());
                if (demanded > 0) {
                    newModules += demanded;
                }
            }
            setModules(newModules);
            // Cleared before scheduleConstruction, whose guard requires 0, so that the next
            // increment can be queued.
            constructionCompletionTimeMillans = 0l;
            recalcThreat();
            scheduleConstruction();
        } finally {
            BIG_LOCK.unlock();
        }
    }
    
    /**
     * Queues only when context exists, nothing is pending and modules is below target. The delay
     * is 75% of the template's construction time plus a random 0 to 25%. For example, a template
     * time of 10,000 millans gives between 7,500 and 10,000.
     */
    private void scheduleConstruction() {
        final ReentrantLock BIG_LOCK = getLock();
        BIG_LOCK.lock();
        try {
            if (context != null && constructionCompletionTimeMillans == 0l && modules < desiredModules ) {
                // Schedule the next increment of construction, with some randomization
                // in its completion time:
                long constructionTimeMillans = (long) (template.getConstructionTimeMillans(getFleet()) * 0.75d);
                long randomBoost = (long) (context.getRandomizer().nextDouble() * (constructionTimeMillans * 0.25d));
                constructionTimeMillans = constructionTimeMillans + randomBoost;
                constructionCompletionTimeMillans = context.getClock().getTimeInMillans() + constructionTimeMillans;
                context.getTaskManager().
                    scheduleAbsolute(incrementConstructionRunnable, constructionCompletionTimeMillans);
            }
        } finally {
            BIG_LOCK.unlock();
        }
    }

    public DoubleProperty getAccelerationInGProperty() {
        return DoubleProperty.ZERO;
    }

    public DoubleProperty getJumpDriveRangeProperty() {
        return DoubleProperty.ZERO;
    }

    /**
     * Requires a fleet; a base uses its fleet's store.
     */
    public FreightStore getFreightStore() {
        return getFleet().getFreightStore();
    }

    /**
     * A null faction leaves the current knowledge unchanged.
     */
    public void updateFactionKnowledge(Faction faction) {
        if (faction != null) {
            capabilities.setFactionKnowledge(faction.getFactionKnowledge());
        }
    }
    
    /** The random number generator used to generate loot for fleet members. */
    private final static Random LOOT_RANDOM = new Random();
    
    /**
     * Amounts come from the built modules. For example, 1000 modules with equipment proportion 0.3
     * and deflector proportion 0.2 give 60 deflector generators before quality. Hull plating is
     * modules / 10, command systems a quarter of that, and weapons the volume of weapon
     * emplacements. Each figure is multiplied by lootQuality and then passed through
     * getLootAmount.
     */
    public void addLoot(FreightStore loot, double lootQuality) {
        long deflectorsMissing = (long) (template.getEquipmentDeflectorFieldProportion() *
            template.getEquipmentProportion() * modules);
        long stabilisersMissing = (long) (template.getEquipmentDeflectorStabiliserProportion() *
            template.getEquipmentProportion() * modules);
        long shellsMissing = (long) (template.getEquipmentEPMShellProportion() *
            template.getEquipmentProportion() * modules);
        long inhabitants = (long) (template.getAccommodationProportion() * modules);
        long hullPlating = modules / 10;
        long commandSystems = hullPlating / 4;

        long weapons = 0;
        for (HardpointModel hpm : getHardpoints()) {
            Emplacement e = hpm.getEmplacement();
            if (e == null) {
                continue;
            }
            switch (e.getType()) {
            case AntiMatter:
            case ElectroMagnetic:
            case PhysicalDissociator:
            case NovaEmission:
                weapons += e.getVolume();
                break;
            default:
                // Emplacement not recovered.
                break;
            }
        }
        
        // Every xenotech item is tagged with the owning faction's group.
        XenotechFreightSubType xst = new XenotechFreightSubType(getFleet().getFaction().getGroup());
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_COMMAND_SYSTEMS, xst, getLootAmount(commandSystems * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, xst, getLootAmount(deflectorsMissing * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, xst, getLootAmount(stabilisersMissing * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_EPM_SYSTEMS, xst, getLootAmount(shellsMissing * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_HULL_PLATING, xst, getLootAmount(hullPlating * lootQuality)), false);
        loot.addUpdate(new FreightItem(FreightType.XENOTECH_WEAPON_SYSTEMS, xst, getLootAmount(weapons * lootQuality)), false);
        // Privateer bases yield pirates, abandoned ones no crew, and others prisoners if military
        // or refugees otherwise.
        if (getFleet().getFaction().getGroup() == Group.Privateer) {
            loot.addUpdate(new FreightItem(FreightType.LIVE_PIRATES, getLootAmount(inhabitants * lootQuality)), false);
        } else if (getFleet().getFaction().getGroup() != Group.Abandoned) {
            if (template.getDesignation() == Designation.Military) {
                loot.addUpdate(new FreightItem(FreightType.LIVE_PRISONERS, getLootAmount(inhabitants * lootQuality)), false);
            } else {
                loot.addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, getLootAmount(inhabitants * lootQuality)), false);
            }
        }
    }
    
    /**
     * A destroyed base yields 0.5% of max plus up to 2.5% more, an intact one 10% plus up to 50%.
     * Example: max 1000 gives 5 to 30 when destroyed and 100 to 600 otherwise.
     */
    private long getLootAmount(double max) {
        if (destroyed) {
            return (long) ((max / 200d) + (LOOT_RANDOM.nextDouble() * (max / 40d)));
        }
        return (long) ((max / 10d) + (LOOT_RANDOM.nextDouble() * (max / 2d)));
    }
    
    /**
     * Created on first request and cached.
     */
    public InfoGenerator getInfoGenerator() {
        if (infoGenerator != null) {
            return infoGenerator;
        }
        infoGenerator = new FleetMemberInfoGenerator(this, context);
        return infoGenerator;
    }
    
    /**
     * Does nothing until an info generator exists, so updates before then are dropped rather than
     * forcing one to be created.
     */
    private final class InfoGeneratorUpdate implements Runnable {
        
        public void run() {
            if (infoGenerator != null) {
                infoGenerator.fireUpdated();
            }
        }
    }

    public void sparesShortfall(double severity) {
        // Ignored.
    }

    /**
     * Draws one unit from the munition model; with the infinite fallback no faction stock is
     * involved.
     */
    public boolean generateMirrorField() {
        return getMunitionModel().acquireMirrorField(1);
    }

    public boolean installAblativeArmour() {
        return getMunitionModel().acquireAblativeArmour(1);
    }

    public boolean isExtensible() {
        return false;
    }

    public void scale(int factor) {
        // Not relevant.
    }

    public boolean isConstructionSuspended() {
        return false;
    }

    public long getExportPrice() {
        return 0l;
    }

    public ResourceZone getResourceZone() {
        return null;
    }

    /**
     * A reference mix of factory sizes totalling 498,000 modules. Only the relative sizes matter,
     * because getFactoryDesigns scales the whole list to industrialModules.
     */
    private final static List<FactoryDesign> FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
    
    private final static long FACTORY_TEMPLATE_SZ;
    
    static {
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 80000, FreightType.REFINED_METALS_FERROUS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 80000, FreightType.REFINED_METALS_NONFERROUS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 80000, FreightType.REFINED_METALS_PRECIOUS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 40000, FreightType.REFINED_INDUSTRIAL));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 20000, FreightType.REFINED_COMPOUNDS_ORGANIC));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 20000, FreightType.REFINED_COMPOUNDS_INORGANIC));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Refinery, 6000, FreightType.REFINED_WATER));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Chemicals, 10000, FreightType.CHEMICALS_POLYMERS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Chemicals, 1000, FreightType.CHEMICALS_FERTILIZER));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Chemicals, 1000, FreightType.CHEMICALS_PHARMACEUTICALS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Chemicals, 1000, FreightType.CHEMICALS_MINERALIZED_WATER));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Chemicals, 1000, FreightType.CHEMICALS_COMPRESSED_AIR));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Agricultural, 1000, FreightType.AGRICULTURE_PROTEINS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Agricultural, 1000, FreightType.AGRICULTURE_FRUIT_VEGETABLES));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Agricultural, 1000, FreightType.AGRICULTURE_GRAINS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Agricultural, 1000, FreightType.AGRICULTURE_BEVERAGES));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 40000, FreightType.MATERIALS_ALLOYS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 20000, FreightType.MATERIALS_EXOTICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 20000, FreightType.MATERIALS_COMPOSITES));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 10000, FreightType.MATERIALS_SUPERCONDUCTORS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 5000, FreightType.MATERIALS_SEMICONDUCTORS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 5000, FreightType.MATERIALS_PLASTICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 500, FreightType.MATERIALS_FABRICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 500, FreightType.MATERIALS_FINISHES));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 500, FreightType.MATERIALS_SUBSTRATE));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Materials, 500, FreightType.MATERIALS_SOIL));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 5000, FreightType.COMPONENTS_NANOTECH));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 5000, FreightType.COMPONENTS_ELECTRONICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 5000, FreightType.COMPONENTS_FIELD_GENERATORS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 2000, FreightType.COMPONENTS_INTELLIGENCE_ARRAYS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 2000, FreightType.COMPONENTS_POWER_CONVERTERS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 1000, FreightType.COMPONENTS_STRUCTURAL));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 1000, FreightType.COMPONENTS_PLATING));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 1000, FreightType.COMPONENTS_ENCASEMENTS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 1000, FreightType.COMPONENTS_MECHANICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 1000, FreightType.COMPONENTS_ROBOTICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 500, FreightType.COMPONENTS_HYDROPONICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 500, FreightType.COMPONENTS_UPHOLSTERY));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Components, 500, FreightType.COMPONENTS_CLOTHING));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 2000, FreightType.PRODUCTS_DROIDS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 2000, FreightType.PRODUCTS_SOUL_FABRIC));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 2000, FreightType.PRODUCTS_HEAVY_MACHINERY));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_PREFAB));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_TOOLS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_CONTROL_SYSTEMS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_POWER_SUPPLIES));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_FIELD_PROJECTORS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_SENSORS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_SCIENTIFIC));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_WARP_INDUCTOR));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_JUMP_ACTUATOR));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_COMMUNICATIONS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 1000, FreightType.PRODUCTS_WEAPON_SYSTEMS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 500, FreightType.PRODUCTS_LIFE_SUPPORT));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 500, FreightType.PRODUCTS_LANDSCAPING));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 500, FreightType.PRODUCTS_CONSUMER_ELECTRONICS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Products, 500, FreightType.PRODUCTS_FURNISHINGS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Supplies, 5000, FreightType.SUPPLIES_SPARE_PARTS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Supplies, 1000, FreightType.SUPPLIES_REPLENISHMENTS));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Supplies, 500, FreightType.SUPPLIES_HULL_REPAIR));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Munitions, 500, FreightType.MUNITIONS_ANTIMATTER));
        FACTORY_TEMPLATE.add(new FactoryDesign(FactoryType.Munitions, 500, FreightType.MUNITIONS_NOVA));
        // The total is computed once and used as the divisor for scaling.
        long templateSz = 0;
        for (FactoryDesign fd : FACTORY_TEMPLATE) {
            templateSz += fd.getModules();
        }
        FACTORY_TEMPLATE_SZ = templateSz;
    }
    
    /**
     * Builds a full DefaultFleetMember with the same uid, name and designation: a station hull
     * when stationaryFleetMember is true, otherwise a base hull. Each gets a complete
     * installation, a copy of the current hardpoints and a fresh munition supply. Damage above 100
     * is replayed as 100 hits of damage / 100, dropping the remainder; for example, 250 becomes
     * 100 hits of 2. Smaller damage is replayed as one hit.
     */
    public FleetMember inflate(SkillModel skillModel, boolean stationaryFleetMember) {
        FleetMemberHullModel model;
        if (stationaryFleetMember) {
            model = new StationFleetMemberHullModel(null, template.getTypeClass(), createCompleteInstallation(), getHardpoints().copy(), new MunitionSupply(), getAttributeModel(), skillModel);
        } else {
            model = new BaseFleetMemberHullModel(null, template.getTypeClass(), createCompleteInstallation(), getHardpoints().copy(), new MunitionSupply(), getAttributeModel(), skillModel);
        }
        FleetMember fm = new DefaultFleetMember(getUID(), getName(), model);
        fm.setDesignation(getDesignation());
        fm.init(context);
        if (damage > 100) {
            for (int i = 0; i < 100; ++i) {
                fm.receiveDamage(Math.max(1, damage / 100));
            }
        } else if (damage > 0) {
            fm.receiveDamage(damage);
        }
        return fm;
    }
    
    /**
     * Construct and return a 'complete' installation, in which all of the modules of this
     * base are specified, allocated and built.
     * 
     * @return the 'complete' installation.
     */
    private Installation createCompleteInstallation() {
        Installation in = new Installation();
        // Every model's specified, allocated and built counts are set to the same value, so the
        // installation starts fully built.
        in.getRealEstateModel().setAllocatedModules(modules);
        in.getRealEstateModel().setModules(modules);
        in.getCargoBayModel().setSpecifiedModules(cargoModules);
        in.getCargoBayModel().setAllocatedModules(cargoModules);
        in.getCargoBayModel().setModules(cargoModules);
        in.getDockModel().setSpecifiedModules(dockModules);
        in.getDockModel().setAllocatedModules(dockModules);
        in.getDockModel().setModules(dockModules);
        in.getShipyardModel().setSpecifiedModules(shipyardModules);
        in.getShipyardModel().setAllocatedModules(shipyardModules);
        in.getShipyardModel().setModules(shipyardModules);
        in.getEquipmentBayModel().setSpecifiedModules(equipmentModules);
        in.getEquipmentBayModel().setAllocatedModules(equipmentModules);
        in.getEquipmentBayModel().setModules(equipmentModules);
        in.getAccommodationModel().setSpecifiedModules(accommodationModules);
        in.getAccommodationModel().setAllocatedModules(accommodationModules);
        in.getAccommodationModel().setModules(accommodationModules);
        in.getRecreationModel().setSpecifiedModules(recreationModules);
        in.getRecreationModel().setAllocatedModules(recreationModules);
        in.getRecreationModel().setModules(recreationModules);
        in.getIndustrialModel().setSpecifiedModules(industrialModules);
        in.getIndustrialModel().setAllocatedModules(industrialModules);
        in.getIndustrialModel().setModules(industrialModules);
        List<Factory> factories = new LinkedList<Factory>();
        // Designs whose factory creation returns null are skipped.
        for (FactoryDesign fd : getFactoryDesigns()) {
            AbstractFactory factory = (AbstractFactory) fd.createFactory();
            if (factory != null) {
                // Allocated and built both equal the specified size, and the desired
                // specialization is applied directly, so each factory starts complete.
                factory.setAllocatedModules(factory.getSpecifiedModules());                
                factory.setModules(factory.getSpecifiedModules());
                factory.setSpecialization(factory.getDesiredSpecialization());
                factories.add(factory);
            }
        }
        in.getIndustrialModel().setFactories(factories);
        List<Equipment> equipment = new LinkedList<Equipment>();
        // The equipment split repeats the proportions used in setModules, so the inflated member
        // keeps the same defences.
        equipment.add(createEquipment(EquipmentType.Armour, (long) (equipmentModules * template.getEquipmentArmourProportion())));
        equipment.add(createEquipment(EquipmentType.DeflectorField, (long) (equipmentModules * template.getEquipmentDeflectorFieldProportion())));
        equipment.add(createEquipment(EquipmentType.DeflectorStabliser, (long) (equipmentModules * template.getEquipmentDeflectorStabiliserProportion())));
        equipment.add(createEquipment(EquipmentType.EPMShell, (long) (equipmentModules * template.getEquipmentEPMShellProportion())));
        equipment.add(createEquipment(EquipmentType.EPMAgency, (long) (equipmentModules * template.getEquipmentEPMAgencyProportion())));
        in.getEquipmentBayModel().setEquipment(equipment);
        return in;
    }
    
    /**
     * Returns equipment whose specified, allocated and built sizes are all the given count.
     */
    private Equipment createEquipment(EquipmentType type, long modules) {
        DefaultEquipment equipment = new DefaultEquipment(type);
        equipment.setSpecifiedModules(modules);
        equipment.setAllocatedModules(modules);
        equipment.setModules(modules);
        return equipment;
    }
    
    /**
     * Scales each template entry by industrialModules / 498,000 and drops entries that truncate to
     * zero. Example: with 4980 industrial modules the ratio is 0.01, so an 80,000 refinery becomes
     * 800 and a 500 entry becomes 5. With 498 modules, every 500 entry truncates to 0 and is
     * dropped.
     */
    private List<FactoryDesign> getFactoryDesigns() {
        double modulesRatio = industrialModules / (double) FACTORY_TEMPLATE_SZ;
        List<FactoryDesign> factories = new LinkedList<FactoryDesign>();
        for (FactoryDesign fd : FACTORY_TEMPLATE) {
            long factoryModules = (long) (fd.getModules() * modulesRatio);
            if (factoryModules > 0) {
                factories.add(new FactoryDesign(fd.getFactoryType(), factoryModules, fd.getSpecialization()));
            }
        }
        return factories;
    }
}
