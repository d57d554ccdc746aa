/*
 * Holds the values that say how a faction's lightweight bases are named, shared out and built;
 * none change after construction. The constructor stores every figure as given, with no range
 * check and no check that the shares add up. getName builds a base's name from the type, and
 * getConstructionTimeMillans returns the same step time whatever fleet it is given.
 */
package diaspora.solar.object.fleet.member;

import diaspora.solar.object.fleet.Fleet;

/**
 * How a faction lays out its lightweight bases: the share of modules each section gets, the
 * shares of the equipment section each equipment type gets, and the time one construction step
 * takes.
 */
public class LightweightBaseTemplate {

    /**
     * Kept apart from type, which also serves as the first word of every base's name.
     */
    private final String templateID;

    private final String type;

    private final String typeClass;

    private final Designation designation;

    private final AttributeModel attributeModel;

    /**
     * Length of one construction step in millans, the same for every base built from this
     * template.
     */
    private final long constructionTimeMillans;

    /**
     * The section shares below are fractions of the base's modules; for example, with 1,000
     * modules a cargo share of 0.25 stands for 250 cargo modules.
     */
    private final double cargoProportion;

    private final double dockProportion;

    private final double shipyardProportion;

    private final double equipmentProportion;

    private final double accommodationProportion;

    private final double recreationProportion;

    private final double industrialProportion;

    /**
     * From here on the shares split the equipment section, not the whole base. With 1,000 modules,
     * an equipment share of 0.2 and an armour share of 0.5 stand for 100 armour modules.
     */
    private final double equipmentArmourProportion;

    private final double equipmentDeflectorFieldProportion;

    private final double equipmentDeflectorStabiliserProportion;

    private final double equipmentEPMShellProportion;

    private final double equipmentEPMAgencyProportion;

    /**
     * The seven section shares come before the five equipment shares. Swapping two adjacent
     * doubles still compiles but changes the layout.
     */
    public LightweightBaseTemplate(String templateID, String type, String typeClass, Designation designation,
        AttributeModel attributeModel, long constructionTimeMillans, double cargoProportion, double dockProportion,
        double shipyardProportion, double equipmentProportion, double accommodationProportion,
        double recreationProportion, double industrialProportion, double equipmentArmourProportion,
        double equipmentDeflectorFieldProportion, double equipmentDeflectorStabiliserProportion,
        double equipmentEPMShellProportion, double equipmentEPMAgencyProportion) {
        this.templateID = templateID;
        this.type = type;
        this.typeClass = typeClass;
        this.designation = designation;
        this.attributeModel = attributeModel;
        this.constructionTimeMillans = constructionTimeMillans;
        this.cargoProportion = cargoProportion;
        this.dockProportion = dockProportion;
        this.shipyardProportion = shipyardProportion;
        this.equipmentProportion = equipmentProportion;
        this.accommodationProportion = accommodationProportion;
        this.recreationProportion = recreationProportion;
        this.industrialProportion = industrialProportion;
        this.equipmentArmourProportion = equipmentArmourProportion;
        this.equipmentDeflectorFieldProportion = equipmentDeflectorFieldProportion;
        this.equipmentDeflectorStabiliserProportion = equipmentDeflectorStabiliserProportion;
        this.equipmentEPMShellProportion = equipmentEPMShellProportion;
        this.equipmentEPMAgencyProportion = equipmentEPMAgencyProportion;
    }

    public String getTemplateID() {
        return templateID;
    }

    public String getType() {
        return type;
    }

    public String getTypeClass() {
        return typeClass;
    }

    public Designation getDesignation() {
        return designation;
    }

    public AttributeModel getAttributeModel() {
        return attributeModel;
    }

    /**
     * The type followed by the base's uid.
     */
    public String getName(LightweightBaseFleetMember member) {
        // A base with uid 42 from a template of type "Outpost" is named "Outpost 42".
        return type + " " + member.getUID();
    }

    /**
     * One construction step; fleet is the base's fleet, possibly null, and does not change it.
     */
    public long getConstructionTimeMillans(Fleet fleet) {
        // The fleet is never read; every call gives the stored step time.
        return constructionTimeMillans;
    }

    public double getCargoProportion() {
        return cargoProportion;
    }

    public double getDockProportion() {
        return dockProportion;
    }

    public double getShipyardProportion() {
        return shipyardProportion;
    }

    public double getEquipmentProportion() {
        return equipmentProportion;
    }

    public double getAccommodationProportion() {
        return accommodationProportion;
    }

    public double getRecreationProportion() {
        return recreationProportion;
    }

    public double getIndustrialProportion() {
        return industrialProportion;
    }

    public double getEquipmentArmourProportion() {
        return equipmentArmourProportion;
    }

    public double getEquipmentDeflectorFieldProportion() {
        return equipmentDeflectorFieldProportion;
    }

    public double getEquipmentDeflectorStabiliserProportion() {
        return equipmentDeflectorStabiliserProportion;
    }

    public double getEquipmentEPMShellProportion() {
        return equipmentEPMShellProportion;
    }

    public double getEquipmentEPMAgencyProportion() {
        return equipmentEPMAgencyProportion;
    }
}
