/*
 * Lists, for each kind of factory, the freight types it may be set to make; the constructor keeps
 * each constant's varargs list, and getOutputOptions hands out a copy so no caller can reorder or
 * overwrite a kind's list. The lists do not follow freight class strictly: agricultural factories
 * also make merchandise, and product factories make two merchandise types as well. No freight type
 * appears in two kinds' lists, so each type has exactly one kind of factory that can make it.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;

/**
 * Kind of factory, with the freight types it can be specialised to make.
 */
public enum FactoryType {
    /**
     * The fourteen raw types, in the same order as Refinery's refined types, so the two lists line
     * up entry by entry.
     */
    Extraction(FreightType.RAW_INDUSTRIAL, FreightType.RAW_COMPOUNDS_INORGANIC,
            FreightType.RAW_COMPOUNDS_ORGANIC, FreightType.RAW_METALS_FERROUS,
            FreightType.RAW_METALS_NONFERROUS, FreightType.RAW_METALS_PRECIOUS,
            FreightType.RAW_METALS_RARE, FreightType.RAW_METALS_SUPERHEAVY,
            FreightType.RAW_K_FILAMENTS, FreightType.RAW_Q_FILAMENTS, FreightType.RAW_E_FILAMENTS,
            FreightType.RAW_WATER, FreightType.RAW_GEMSTONES, FreightType.RAW_MINERALS_ORNAMENTAL),
    /**
     * Refined counterparts of Extraction's list, entry for entry.
     */
    Refinery(FreightType.REFINED_INDUSTRIAL, FreightType.REFINED_COMPOUNDS_INORGANIC,
            FreightType.REFINED_COMPOUNDS_ORGANIC, FreightType.REFINED_METALS_FERROUS,
            FreightType.REFINED_METALS_NONFERROUS, FreightType.REFINED_METALS_PRECIOUS,
            FreightType.REFINED_METALS_RARE, FreightType.REFINED_METALS_SUPERHEAVY,
            FreightType.REFINED_K_FILAMENTS, FreightType.REFINED_Q_FILAMENTS,
            FreightType.REFINED_E_FILAMENTS, FreightType.REFINED_WATER,
            FreightType.REFINED_GEMSTONES, FreightType.REFINED_MINERALS_ORNAMENTAL),
    Chemicals(FreightType.CHEMICALS_COMPRESSED_AIR, FreightType.CHEMICALS_FERTILIZER,
            FreightType.CHEMICALS_MINERALIZED_WATER, FreightType.CHEMICALS_PHARMACEUTICALS,
            FreightType.CHEMICALS_POLYMERS),
    Materials(FreightType.MATERIALS_ALLOYS, FreightType.MATERIALS_FINISHES,
            FreightType.MATERIALS_COMPOSITES, FreightType.MATERIALS_EXOTICS,
            FreightType.MATERIALS_FABRICS, FreightType.MATERIALS_PLASTICS,
            FreightType.MATERIALS_SEMICONDUCTORS, FreightType.MATERIALS_SOIL,
            FreightType.MATERIALS_SUBSTRATE, FreightType.MATERIALS_SUPERCONDUCTORS),
    /**
     * Four agricultural staples followed by seven merchandise types, all made by the same kind of
     * factory.
     */
    Agricultural(FreightType.AGRICULTURE_BEVERAGES, FreightType.AGRICULTURE_FRUIT_VEGETABLES,
            FreightType.AGRICULTURE_GRAINS, FreightType.AGRICULTURE_PROTEINS,
            FreightType.MERCHANDISE_BEVERAGE, FreightType.MERCHANDISE_PETS,
            FreightType.MERCHANDISE_PSYCHOACTIVE, FreightType.MERCHANDISE_SPICES,
            FreightType.MERCHANDISE_FRUIT, FreightType.MERCHANDISE_FLOWERS,
            FreightType.MERCHANDISE_ESSENTIAL_OILS),
    Components(FreightType.COMPONENTS_CLOTHING, FreightType.COMPONENTS_ELECTRONICS,
            FreightType.COMPONENTS_ENCASEMENTS, FreightType.COMPONENTS_FIELD_GENERATORS,
            FreightType.COMPONENTS_HYDROPONICS, FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,
            FreightType.COMPONENTS_MECHANICS, FreightType.COMPONENTS_NANOTECH,
            FreightType.COMPONENTS_PLATING, FreightType.COMPONENTS_POWER_CONVERTERS,
            FreightType.COMPONENTS_ROBOTICS, FreightType.COMPONENTS_STRUCTURAL,
            FreightType.COMPONENTS_UPHOLSTERY),
    /**
     * Eighteen product types plus the gemstone and ornamental mineral merchandise, while the RAW_
     * and REFINED_ gemstones and ornamental minerals belong to Extraction and Refinery.
     */
    Products(FreightType.PRODUCTS_COMMUNICATIONS, FreightType.PRODUCTS_CONSUMER_ELECTRONICS,
            FreightType.PRODUCTS_CONTROL_SYSTEMS, FreightType.PRODUCTS_DROIDS,
            FreightType.PRODUCTS_FIELD_PROJECTORS, FreightType.PRODUCTS_FURNISHINGS,
            FreightType.PRODUCTS_HEAVY_MACHINERY, FreightType.PRODUCTS_LANDSCAPING,
            FreightType.PRODUCTS_LIFE_SUPPORT, FreightType.PRODUCTS_POWER_SUPPLIES,
            FreightType.PRODUCTS_PREFAB, FreightType.PRODUCTS_WARP_INDUCTOR,
            FreightType.PRODUCTS_JUMP_ACTUATOR, FreightType.PRODUCTS_SCIENTIFIC,
            FreightType.PRODUCTS_SENSORS, FreightType.PRODUCTS_SOUL_FABRIC,
            FreightType.PRODUCTS_TOOLS, FreightType.PRODUCTS_WEAPON_SYSTEMS,
            FreightType.MERCHANDISE_GEMSTONES, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL),
    Supplies(FreightType.SUPPLIES_REPLENISHMENTS, FreightType.SUPPLIES_HULL_REPAIR,
            FreightType.SUPPLIES_SPARE_PARTS, FreightType.SUPPLIES_FOREIGN_AID),
    Munitions(FreightType.MUNITIONS_ANTIMATTER, FreightType.MUNITIONS_NOVA,
            FreightType.MUNITIONS_COLLAPSED_ANTIMATTER, FreightType.MUNITIONS_COMPLEX_NOVA,
            FreightType.MUNITIONS_MIRROR_FIELD, FreightType.MUNITIONS_ABLATIVE_ARMOUR);

    /**
     * The array built from the constructor's varargs; it is never returned directly, so its
     * contents and order stay as written in the constant.
     */
    private final FreightType[] outputOptions;

    /**
     * Varargs let each constant list its types inline; the order given is the order
     * getOutputOptions returns.
     */
    private FactoryType(FreightType... outputOptions) {
        this.outputOptions = outputOptions;
    }

    /**
     * Every type a factory of this kind has a recipe for, whatever its location. The array is a
     * copy, so callers may change it.
     */
    public FreightType[] getOutputOptions() {
        // The clone copies only the array; its elements are enum constants, so changes to the copy
        // never reach other callers.
        return outputOptions.clone();
    }
}
