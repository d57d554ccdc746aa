/*
 * Materials factory. It gives AbstractFactory its base timing, its factory type and a fixed table
 * of ten recipes for materials freight types. The recipes are shared static instances that
 * getManufacturingParameters looks up by type, and any other type gets null. copy builds a fresh
 * MaterialsFactory and carries over the module counts and both the desired and current
 * specialization. Some recipes take this factory's own products as inputs. Composites need alloys
 * and exotics, and finishes need composites, so those chains depend on earlier batches here.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class MaterialsFactory extends AbstractFactory {

    /**
     * 0x1000000 is 16,777,216 millans, twice the 0x800000 (8,388,608) manufacturing base.
     */
    private static final long BASE_SPECIALIZATION_TIME_MILLANS = 0x1000000;

    private static final long BASE_MANUFACTURING_TIME_MILLANS = 0x800000;

    /**
     * Arguments run type, complexity, batch output, then inputs. Alloys have complexity 5 and make
     * 8 units from 6 + 5 + 2 + 1 = 14 refined units.
     */
    private static final ManufacturingParameters PARAMETERS_Alloys = new ManufacturingParameters(
            FreightType.MATERIALS_ALLOYS, 5, 8,
            new ManifestItem(FreightType.REFINED_METALS_FERROUS, 6),
            new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 5),
            new ManifestItem(FreightType.REFINED_METALS_PRECIOUS, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1));

    /**
     * Exotics have complexity 8 and make 4 units from 14 input units, the lowest output in this
     * table.
     */
    private static final ManufacturingParameters PARAMETERS_Exotics = new ManufacturingParameters(
            FreightType.MATERIALS_EXOTICS, 8, 4,
            new ManifestItem(FreightType.REFINED_K_FILAMENTS, 4),
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 3),
            new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 3),
            new ManifestItem(FreightType.REFINED_METALS_FERROUS, 2),
            new ManifestItem(FreightType.REFINED_METALS_PRECIOUS, 2));

    /**
     * Composites need 5 alloys and 1 exotics from this same factory type, plus three refined
     * inputs, and yield 6 units.
     */
    private static final ManufacturingParameters PARAMETERS_Composites = new ManufacturingParameters(
            FreightType.MATERIALS_COMPOSITES, 8, 6,
            new ManifestItem(FreightType.MATERIALS_ALLOYS, 5),
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 3),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 2),
            new ManifestItem(FreightType.MATERIALS_EXOTICS, 1),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1));

    /**
     * Superconductors have complexity 6 and make 4 units from 11 input units.
     */
    private static final ManufacturingParameters PARAMETERS_Superconductors = new ManufacturingParameters(
            FreightType.MATERIALS_SUPERCONDUCTORS, 6, 4,
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 6),
            new ManifestItem(FreightType.REFINED_METALS_PRECIOUS, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2),
            new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 1));

    /**
     * Semiconductors have complexity 4 and make 6 units from 9 input units.
     */
    private static final ManufacturingParameters PARAMETERS_Semiconductors = new ManufacturingParameters(
            FreightType.MATERIALS_SEMICONDUCTORS, 4, 6,
            new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 5),
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2));

    /**
     * Plastics and fabrics both draw mainly on polymers: 8 here and 7 for fabrics.
     */
    private static final ManufacturingParameters PARAMETERS_Plastics = new ManufacturingParameters(
            FreightType.MATERIALS_PLASTICS, 2, 6,
            new ManifestItem(FreightType.CHEMICALS_POLYMERS, 8),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1));

    private static final ManufacturingParameters PARAMETERS_Fabrics = new ManufacturingParameters(
            FreightType.MATERIALS_FABRICS, 2, 7,
            new ManifestItem(FreightType.CHEMICALS_POLYMERS, 7),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1));

    /**
     * Finishes have the lowest complexity, 1, yet need one unit of composites, the costliest
     * recipe chain here, and yield 10 units.
     */
    private static final ManufacturingParameters PARAMETERS_Finishes = new ManufacturingParameters(
            FreightType.MATERIALS_FINISHES, 1, 10,
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 7),
            new ManifestItem(FreightType.CHEMICALS_POLYMERS, 3),
            new ManifestItem(FreightType.MATERIALS_COMPOSITES, 1),
            new ManifestItem(FreightType.REFINED_WATER, 1),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1));

    /**
     * Substrate and soil both have complexity 1 and yield 12 units, the highest output in this
     * table.
     */
    private static final ManufacturingParameters PARAMETERS_Substrate = new ManufacturingParameters(
            FreightType.MATERIALS_SUBSTRATE, 1, 12,
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 10),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1));

    private static final ManufacturingParameters PARAMETERS_Soil = new ManufacturingParameters(
            FreightType.MATERIALS_SOIL, 1, 12,
            new ManifestItem(FreightType.REFINED_INDUSTRIAL, 6),
            new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 2),
            new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2));

    public MaterialsFactory() {

    }

    @Override
    protected long getBaseSpecializationTimeMillans() {
        return BASE_SPECIALIZATION_TIME_MILLANS;
    }

    @Override
    protected long getBaseManufacturingTimeMillans() {
        return BASE_MANUFACTURING_TIME_MILLANS;
    }

    @Override
    public FactoryType getFactoryType() {
        return FactoryType.Materials;
    }

    @Override
    public Factory copy() {
        // Only module counts and specializations are carried over. Any other state starts as it
        // does in a new instance.
        MaterialsFactory ret = new MaterialsFactory();
        ret.setModules(this.modules);
        ret.setSpecifiedModules(this.specifiedModules);
        ret.setAllocatedModules(this.allocatedModules);

        // The desired specialization is read from the field, while the current one goes through
        // the getter and setter.
        ret.setDesiredSpecialization(this.desiredSpecialization);
        ret.setSpecialization(getSpecialization());
        return ret;
    }

    @Override
    protected ManufacturingParameters getManufacturingParameters(FreightType type) {
        // Null is handled first because a switch on a null enum throws NullPointerException.
        if (type == null) {
            return null;
        }

        switch (type) {
        case MATERIALS_ALLOYS:
            return PARAMETERS_Alloys;
        case MATERIALS_FINISHES:
            return PARAMETERS_Finishes;
        case MATERIALS_COMPOSITES:
            return PARAMETERS_Composites;
        case MATERIALS_EXOTICS:
            return PARAMETERS_Exotics;
        case MATERIALS_FABRICS:
            return PARAMETERS_Fabrics;
        case MATERIALS_PLASTICS:
            return PARAMETERS_Plastics;
        case MATERIALS_SEMICONDUCTORS:
            return PARAMETERS_Semiconductors;
        case MATERIALS_SOIL:
            return PARAMETERS_Soil;
        case MATERIALS_SUBSTRATE:
            return PARAMETERS_Substrate;
        case MATERIALS_SUPERCONDUCTORS:
            return PARAMETERS_Superconductors;
        default:
            // Any type outside the ten materials cases, such as MUNITIONS_NOVA, has no recipe
            // here.
            return null;
        }
    }
}
