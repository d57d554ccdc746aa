/*
 * Enumerates 106 freight types spread over twelve FreightClass values, each constant carrying its
 * class and its display name. Declaration order fixes the ordinals, which set the iteration order
 * of EnumMap and EnumSet, the row index in FreightStoreLimitsView and the order of Manifest items.
 * Inserting or moving a constant changes all of these. toString returns the display name, which is
 * what tables, manifests and HTML tables show.
 */
package diaspora.freight;

/**
 * Every kind of freight, grouped by class in production-chain order; that order is also the natural
 * order used by sorted sets. toString gives the display name.
 */
public enum FreightType {
	/**
	 * Ordinals 0 to 13. Within each class, constants run in alphabetical order of their names, not
	 * of their display names.
	 */
	RAW_COMPOUNDS_INORGANIC(FreightClass.RAW, "Raw inorganic compounds"),
	RAW_COMPOUNDS_ORGANIC(FreightClass.RAW, "Raw organic compounds"),
	RAW_E_FILAMENTS(FreightClass.RAW, "Raw E-filaments"),
	RAW_GEMSTONES(FreightClass.RAW, "Raw gemstones"),
	RAW_INDUSTRIAL(FreightClass.RAW, "Raw industrial minerals"),
	RAW_K_FILAMENTS(FreightClass.RAW, "Raw K-filaments"),
	RAW_METALS_FERROUS(FreightClass.RAW, "Raw ferrous metals"),
	RAW_METALS_NONFERROUS(FreightClass.RAW, "Raw non-ferrous metals"),
	RAW_METALS_PRECIOUS(FreightClass.RAW, "Raw precious metals"),
	RAW_METALS_RARE(FreightClass.RAW, "Raw rare metals"),
	RAW_METALS_SUPERHEAVY(FreightClass.RAW, "Raw superheavy metals"),
	RAW_MINERALS_ORNAMENTAL(FreightClass.RAW, "Raw ornamental minerals"),
	RAW_Q_FILAMENTS(FreightClass.RAW, "Raw Q-filaments"),
	RAW_WATER(FreightClass.RAW, "Raw water"),
	/**
	 * Ordinals 14 to 27. Each REFINED constant pairs with the RAW constant of the same suffix, in
	 * the same order, so a refined type's ordinal is its raw type's ordinal plus 14.
	 */
	REFINED_COMPOUNDS_INORGANIC(FreightClass.REFINED, "Inorganic compounds"),
	REFINED_COMPOUNDS_ORGANIC(FreightClass.REFINED, "Organic compounds"),
	REFINED_E_FILAMENTS(FreightClass.REFINED, "E-filaments"),
	REFINED_GEMSTONES(FreightClass.REFINED, "Cut gemstones"),
	REFINED_INDUSTRIAL(FreightClass.REFINED, "Industrial minerals"),
	REFINED_K_FILAMENTS(FreightClass.REFINED, "K-filaments"),
	REFINED_METALS_FERROUS(FreightClass.REFINED, "Ferrous metals"),
	REFINED_METALS_NONFERROUS(FreightClass.REFINED, "Non-ferrous metals"),
	REFINED_METALS_PRECIOUS(FreightClass.REFINED, "Precious metals"),
	REFINED_METALS_RARE(FreightClass.REFINED, "Rare metals"),
	REFINED_METALS_SUPERHEAVY(FreightClass.REFINED, "Superheavy metals"),
	REFINED_MINERALS_ORNAMENTAL(FreightClass.REFINED, "Polished ornamental minerals"),
	REFINED_Q_FILAMENTS(FreightClass.REFINED, "Q-filaments"),
	REFINED_WATER(FreightClass.REFINED, "Purified water"),
	/**
	 * Ordinals 28 to 32. Unlike the raw types, these display names carry no class word, so the
	 * class must be read through getFreightClass.
	 */
	CHEMICALS_COMPRESSED_AIR(FreightClass.CHEMICALS, "Compressed air"),
	CHEMICALS_FERTILIZER(FreightClass.CHEMICALS, "Fertilizer"),
	CHEMICALS_MINERALIZED_WATER(FreightClass.CHEMICALS, "Mineralized water"),
	CHEMICALS_PHARMACEUTICALS(FreightClass.CHEMICALS, "Pharmaceuticals"),
	CHEMICALS_POLYMERS(FreightClass.CHEMICALS, "Polymers"),
	/**
	 * Ordinals 33 to 42, ten material types.
	 */
	MATERIALS_ALLOYS(FreightClass.MATERIALS, "Alloys"),
	MATERIALS_COMPOSITES(FreightClass.MATERIALS, "Composites"),
	MATERIALS_EXOTICS(FreightClass.MATERIALS, "Exotic materials"),
	MATERIALS_FABRICS(FreightClass.MATERIALS, "Fabrics"),
	MATERIALS_FINISHES(FreightClass.MATERIALS, "Finishes"),
	MATERIALS_PLASTICS(FreightClass.MATERIALS, "Plastics"),
	MATERIALS_SEMICONDUCTORS(FreightClass.MATERIALS, "Semiconductors"),
	MATERIALS_SOIL(FreightClass.MATERIALS, "Soil"),
	MATERIALS_SUBSTRATE(FreightClass.MATERIALS, "Substrate"),
	MATERIALS_SUPERCONDUCTORS(FreightClass.MATERIALS, "Superconductors"),
	/**
	 * Ordinals 43 to 46. AGRICULTURE_BEVERAGES (Beverages) is a different type from
	 * MERCHANDISE_BEVERAGE (Aromatic beverage).
	 */
	AGRICULTURE_BEVERAGES(FreightClass.AGRICULTURE, "Beverages"),
	AGRICULTURE_FRUIT_VEGETABLES(FreightClass.AGRICULTURE, "Fruit and vegetables"),
	AGRICULTURE_GRAINS(FreightClass.AGRICULTURE, "Grains"),
	AGRICULTURE_PROTEINS(FreightClass.AGRICULTURE, "Proteins"),
	/**
	 * Ordinals 47 to 59. COMPONENTS_ELECTRONICS and PRODUCTS_CONSUMER_ELECTRONICS are separate
	 * types, with separate limits and manifest entries.
	 */
	COMPONENTS_CLOTHING(FreightClass.COMPONENTS, "Clothing"),
	COMPONENTS_ELECTRONICS(FreightClass.COMPONENTS, "Electronics"),
	COMPONENTS_ENCASEMENTS(FreightClass.COMPONENTS, "Encasements"),
	COMPONENTS_FIELD_GENERATORS(FreightClass.COMPONENTS, "Field generators"),
	COMPONENTS_HYDROPONICS(FreightClass.COMPONENTS, "Hydroponics"),
	COMPONENTS_INTELLIGENCE_ARRAYS(FreightClass.COMPONENTS, "Intelligence arrays"),
	COMPONENTS_MECHANICS(FreightClass.COMPONENTS, "Mechanics"),
	COMPONENTS_NANOTECH(FreightClass.COMPONENTS, "Nanotech"),
	COMPONENTS_PLATING(FreightClass.COMPONENTS, "Plating"),
	COMPONENTS_POWER_CONVERTERS(FreightClass.COMPONENTS, "Power converters"),
	COMPONENTS_ROBOTICS(FreightClass.COMPONENTS, "Robotics"),
	COMPONENTS_STRUCTURAL(FreightClass.COMPONENTS, "Structural components"),
	COMPONENTS_UPHOLSTERY(FreightClass.COMPONENTS, "Upholstery"),
	/**
	 * Ordinals 60 to 77, the largest class with 18 types.
	 */
	PRODUCTS_COMMUNICATIONS(FreightClass.PRODUCTS, "Communications"),
	PRODUCTS_CONSUMER_ELECTRONICS(FreightClass.PRODUCTS, "Consumer electronics"),
	PRODUCTS_CONTROL_SYSTEMS(FreightClass.PRODUCTS, "Control systems"),
	PRODUCTS_DROIDS(FreightClass.PRODUCTS, "Droids"),
	PRODUCTS_FIELD_PROJECTORS(FreightClass.PRODUCTS, "Field projectors"),
	PRODUCTS_FURNISHINGS(FreightClass.PRODUCTS, "Furnishings"),
	PRODUCTS_HEAVY_MACHINERY(FreightClass.PRODUCTS, "Heavy machinery"),
	PRODUCTS_JUMP_ACTUATOR(FreightClass.PRODUCTS, "Jump actuators"),
	PRODUCTS_LANDSCAPING(FreightClass.PRODUCTS, "Landscaping"),
	PRODUCTS_LIFE_SUPPORT(FreightClass.PRODUCTS, "Life support"),
	PRODUCTS_POWER_SUPPLIES(FreightClass.PRODUCTS, "Power supplies"),
	PRODUCTS_PREFAB(FreightClass.PRODUCTS, "Prefabricated structures"),
	PRODUCTS_SCIENTIFIC(FreightClass.PRODUCTS, "Scientific instruments"),
	PRODUCTS_SENSORS(FreightClass.PRODUCTS, "Sensors"),
	PRODUCTS_SOUL_FABRIC(FreightClass.PRODUCTS, "Soul fabric"),
	PRODUCTS_TOOLS(FreightClass.PRODUCTS, "Tools"),
	PRODUCTS_WARP_INDUCTOR(FreightClass.PRODUCTS, "Warp inductors"),
	PRODUCTS_WEAPON_SYSTEMS(FreightClass.PRODUCTS, "Weapon systems"),
	/**
	 * Ordinals 78 to 81.
	 */
	SUPPLIES_FOREIGN_AID(FreightClass.SUPPLIES, "Foreign aid"),
	SUPPLIES_HULL_REPAIR(FreightClass.SUPPLIES, "Hull repair supplies"),
	SUPPLIES_REPLENISHMENTS(FreightClass.SUPPLIES, "Replenishments"),
	SUPPLIES_SPARE_PARTS(FreightClass.SUPPLIES, "Spare parts"),
	/**
	 * Ordinals 82 to 87.
	 */
	MUNITIONS_ABLATIVE_ARMOUR(FreightClass.MUNITIONS, "Ablative armour"),
	MUNITIONS_ANTIMATTER(FreightClass.MUNITIONS, "Antimatter"),
	MUNITIONS_COLLAPSED_ANTIMATTER(FreightClass.MUNITIONS, "Collapsed antimatter"),
	MUNITIONS_COMPLEX_NOVA(FreightClass.MUNITIONS, "Complex nova"),
	MUNITIONS_MIRROR_FIELD(FreightClass.MUNITIONS, "Mirror field"),
	MUNITIONS_NOVA(FreightClass.MUNITIONS, "Nova"),
	/**
	 * Ordinals 88 to 96. Several names echo earlier types, such as Gemstones against Cut gemstones
	 * and Raw gemstones, but every display name in the enum is distinct, so toString alone tells
	 * types apart.
	 */
	MERCHANDISE_BEVERAGE(FreightClass.MERCHANDISE, "Aromatic beverage"),
	MERCHANDISE_ESSENTIAL_OILS(FreightClass.MERCHANDISE, "Essential oils"),
	MERCHANDISE_FLOWERS(FreightClass.MERCHANDISE, "Exquisite flowers"),
	MERCHANDISE_FRUIT(FreightClass.MERCHANDISE, "Delectable fruit"),
	MERCHANDISE_GEMSTONES(FreightClass.MERCHANDISE, "Gemstones"),
	MERCHANDISE_MINERALS_ORNAMENTAL(FreightClass.MERCHANDISE, "Ornamental minerals"),
	MERCHANDISE_PETS(FreightClass.MERCHANDISE, "Exotic pets"),
	MERCHANDISE_PSYCHOACTIVE(FreightClass.MERCHANDISE, "Psychoactive herbs"),
	MERCHANDISE_SPICES(FreightClass.MERCHANDISE, "Indigenous spices"),
	/**
	 * Ordinals 97 to 99.
	 */
	LIVE_PIRATES(FreightClass.LIVE, "Pirates"),
	LIVE_PRISONERS(FreightClass.LIVE, "Prisoners"),
	LIVE_REFUGEES(FreightClass.LIVE, "Refugees"),
	/**
	 * Ordinals 100 to 105, the last constants, so FreightStoreLimitsView shows them as its final
	 * rows.
	 */
	XENOTECH_COMMAND_SYSTEMS(FreightClass.XENOTECH, "Xenotech command systems"),
	XENOTECH_DEFLECTOR_FIELD_GENERATORS(FreightClass.XENOTECH, "Xenotech deflector field generators"),
	XENOTECH_DEFLECTOR_FIELD_STABILISERS(FreightClass.XENOTECH, "Xenotech deflector field stabilisers"),
	XENOTECH_EPM_SYSTEMS(FreightClass.XENOTECH, "Xenotech EPM systems"),
	XENOTECH_HULL_PLATING(FreightClass.XENOTECH, "Xenotech hull plating"),
	XENOTECH_WEAPON_SYSTEMS(FreightClass.XENOTECH, "Xenotech weapon systems");

	/**
	 * Many constants share a class, so grouping by class means testing this field; ordinal ranges
	 * only hold while the declaration order stays as it is.
	 */
	private final FreightClass freightClass;

	private final String description;

	/**
	 * Runs once per constant when the enum class initialises; enum constructors are implicitly
	 * private.
	 */
	private FreightType(FreightClass freightClass, String description) {
		this.freightClass = freightClass;
		this.description = description;
	}

	public FreightClass getFreightClass() {
		return freightClass;
	}

	@Override
	public String toString() {
		return description;
	}
}
