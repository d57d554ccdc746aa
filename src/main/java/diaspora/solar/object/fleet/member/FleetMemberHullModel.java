/*
 * Immutable bundle of the parts an installation-backed member is built from. DefaultFleetMember
 * takes the installation, mountings and munition supply at construction, and reads type, class,
 * mobility, extensibility, performance and skills from it for its whole life. Subclasses decide
 * only mobility and extensibility.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;

/**
 * The hull of an installation-backed member: the design it was built to (null when it was not
 * built to one), its class, installation, hardpoints, munitions, performance and crew skill.
 */
public abstract class FleetMemberHullModel {

    /**
     * May be null; getType then falls back to the type class.
     */
    private final HullDesign design;

    private final String typeClass;

    private final Installation installation;

    private final MountingList mountings;

    private final MunitionSupply munitionSupply;

    private final AttributeModel attributeModel;

    private final SkillModel skillModel;

    protected FleetMemberHullModel(HullDesign design, String typeClass, Installation installation, MountingList mountings,
        MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
        this.design = design;
        this.typeClass = typeClass;
        this.installation = installation;
        this.mountings = mountings;
        this.munitionSupply = munitionSupply;
        this.attributeModel = attributeModel;
        this.skillModel = skillModel;
    }

    /**
     * Decides whether a member's resource zones come from its fleet's orbit or from a zone set on
     * the member.
     */
    public abstract boolean isMobile();

    /**
     * Whether the hull can be grown in place.
     */
    public abstract boolean isExtensible();

    /**
     * The design's type, else the class.
     */
    public String getType() {
        // A base built without a design shows its class in both the Type and Class rows of the
        // member panel.
        return design == null ? typeClass : design.getType();
    }

    public HullDesign getDesign() {
        return design;
    }

    public String getTypeClass() {
        return typeClass;
    }

    public Installation getInstallation() {
        return installation;
    }

    public MountingList getMountings() {
        return mountings;
    }

    public MunitionSupply getMunitionSupply() {
        return munitionSupply;
    }

    public AttributeModel getAttributeModel() {
        return attributeModel;
    }

    public SkillModel getSkillModel() {
        return skillModel;
    }
}
