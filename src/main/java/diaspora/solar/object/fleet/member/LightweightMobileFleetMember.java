/*
 * Answers every FleetMember question from its MobileHullDesign and that design's installation
 * design rather than from a built installation. Module counts, volume, type, attributes and
 * capabilities come from the design, while the shipyard model, factories, facilities,
 * configuration panel and resource zone are absent. The constructor sets up capabilities and the
 * dock from the design. inflate builds the matching DefaultFleetMember with a real installation.
 */
package diaspora.solar.object.fleet.member;

import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.resource.ResourceZone;

import java.util.Collections;
import java.util.List;

/**
 * A ship that carries no installation of its own: every figure comes from its design, taken as
 * complete. AI fleets are made of these; inflate turns one into a full DefaultFleetMember, for
 * instance when the ship changes hands.
 */
public class LightweightMobileFleetMember extends AbstractFleetMember {

    private final MobileHullDesign design;

    private final InstallationDesign installationDesign;

    private final SkillModel skillModel;

    /**
     * Nothing is ever under construction, so load is 0. Capacity is the design's shipyard modules
     * times the per-module capacity.
     */
    private final ShipyardSummary shipyardSummary = new ShipyardSummary() {

        public long getShipyardLoad() {
            return 0l;
        }

        public long getShipyardCapacity() {
            return getShipyardModules() * InstallationShipyardModel.CAPACITY_PER_MODULE;
        }
    };

    public LightweightMobileFleetMember(long uid, MobileHullDesign design, SkillModel skillModel) {
        // The name is the type and the uid, e.g. "Frigate 7". The mountings are copied, so this
        // ship's hardpoints can change without touching the design, and munitions start as an
        // empty supply.
        super(uid, design.getType() + " " + uid, design.getMountings().copy(), new MunitionSupply());
        this.design = design;
        this.installationDesign = design.getInstallationDesign();
        this.skillModel = skillModel;
        // Capabilities come from every equipment entry of the design, with its module count passed
        // for both counts, since the design is taken as complete.
        for (EquipmentDesign ed : installationDesign.getEquipment()) {
            EquipmentDesign.addCapabilities(ed.getType(), ed.getModules(), ed.getModules(), capabilities);
        }
        // The inherited dock model is sized from the design's dock modules.
        dockModel.setModules(getDockModules());
    }

    public MobileHullDesign getDesign() {
        return design;
    }

    /**
     * A DefaultFleetMember with the same uid, name and designation, a complete installation of
     * the design, copies of the hardpoints and munitions, and the damage taken so far (large
     * damage as 100 equal hits, as for bases).
     */
    public FleetMember inflate(SkillModel skillModel) {
        // The stocks are copied into a new supply, so the inflated member and this one never share
        // munitions.
        MunitionSupply munitions = new MunitionSupply();
        MunitionSupply own = getMunitionSupply();
        if (own != null) {
            munitions.setMirrorFields(own.getMirrorFields());
            munitions.setAblativeArmour(own.getAblativeArmour());
        }
        // The hardpoints are copied from this ship's current list, not from the design's, so
        // changes made to them carry over.
        FleetMemberHullModel model = new MobileFleetMemberHullModel(design, design.getTypeClass(),
            installationDesign.createInstallation(true), getHardpoints().copy(), munitions, design.getAttributeModel(),
            skillModel);
        FleetMember fm = new DefaultFleetMember(getUID(), getName(), model);
        fm.setDesignation(getDesignation());
        // The new member is initialised with this member's context before any damage reaches it.
        fm.init(context);
        long damage = getDamage();
        // Large damage is spread over 100 hits of damage / 100, at least 1 each, so 1,000 damage
        // arrives as 100 hits of 10. Damage from 1 to 100 is a single hit, and none is applied at
        // 0.
        if (damage > 100) {
            for (int i = 0; i < 100; ++i) {
                fm.receiveDamage(Math.max(1, damage / 100));
            }
        } else if (damage > 0) {
            fm.receiveDamage(damage);
        }
        return fm;
    }

    public String getType() {
        return design.getType();
    }

    public String getTypeClass() {
        return design.getTypeClass();
    }

    public boolean isMobile() {
        return true;
    }

    public AttributeModel getAttributeModel() {
        return design.getAttributeModel();
    }

    public SkillModel getSkillModel() {
        return skillModel;
    }

    /**
     * Volume and specified volume are both the design's volume, since the ship is complete.
     */
    public long getVolume() {
        return design.getVolume();
    }

    public long getSpecifiedVolume() {
        return design.getVolume();
    }

    @Override
    protected long getCargoModules() {
        return installationDesign.getCargoModules();
    }

    @Override
    protected long getDockModules() {
        return installationDesign.getDockModules();
    }

    @Override
    protected long getShipyardModules() {
        return installationDesign.getShipyardModules();
    }

    @Override
    protected long getEquipmentModules() {
        return installationDesign.getEquipmentModules();
    }

    @Override
    protected long getAccommodationModules() {
        return installationDesign.getAccommodationModules();
    }

    @Override
    protected long getIndustrialModules() {
        return installationDesign.getIndustrialModules();
    }

    /**
     * No installation, so no shipyard to manage; the summary still gives the design's capacity.
     */
    public InstallationShipyardModel getShipyardModel() {
        return null;
    }

    public ShipyardSummary getShipyardSummary() {
        return shipyardSummary;
    }

    /**
     * A lightweight ship runs no factories: the design's industry only counts for upkeep.
     */
    public List<Factory> getFactories() {
        return Collections.emptyList();
    }

    public List<Facility> getFacilities() {
        return Collections.emptyList();
    }

    public boolean containsInstallation(Installation installation) {
        return false;
    }

    public boolean isExtensible() {
        return false;
    }

    /**
     * Ships do not scale.
     */
    public void scale(int factor) {
    }

    public boolean isConstructionSuspended() {
        return false;
    }

    /**
     * Ships are not sold.
     */
    public long getExportPrice() {
        return 0l;
    }

    public InfoPanel getConfigurationPanel() {
        return null;
    }

    public ResourceZone getResourceZone() {
        return null;
    }
}
