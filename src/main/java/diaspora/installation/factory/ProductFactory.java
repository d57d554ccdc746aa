/*
 * Provides the fixed data for a factory that makes finished products and merchandise: two base
 * durations and a table of twenty ManufacturingParameters recipes, one for each FreightType it can
 * specialize in. The protected methods override AbstractFactory hooks and return the timing and
 * the recipe for a given specialization. The class declares only static final fields, so its
 * instances hold only the state they inherit. Each recipe gives an output type, two integers
 * interpreted by ManufacturingParameters, and ManifestItem inputs with quantities. The two
 * merchandise recipes take refined gemstones and ornamental minerals, which RefineryFactory
 * produces.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class ProductFactory extends AbstractFactory
{
	/**
	 * Returns the fixed base for specialization time, 2^24 = 16,777,216 millans. This is twice the
	 * manufacturing base, and every ProductFactory instance gets the same value.
	 */
	protected long getBaseSpecializationTimeMillans()
	{
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
	
	/**
	 * Returns the fixed base for one manufacturing run, 2^23 = 8,388,608 millans, which is half
	 * the specialization base.
	 */
	protected long getBaseManufacturingTimeMillans()
	{
		return BASE_MANUFACTURING_TIME_MILLANS;
	}
	public FactoryType getFactoryType()
	{
		return FactoryType.Products;
	}
	/**
	 * Builds a new ProductFactory from this one's inherited configuration. Only the fields passed
	 * below carry over; any other inherited state keeps the new instance's initial values.
	 */
	public Factory copy()
	{
		ProductFactory copy = new ProductFactory();
		// The module fields and desiredSpecialization are read directly and passed unchanged to
		// the setters, so a pending target specialization carries over to the copy. The current
		// specialization is read through its getter instead.
		copy.setModules(modules);
		copy.setSpecifiedModules(specifiedModules);
		copy.setAllocatedModules(allocatedModules);
		copy.setDesiredSpecialization(desiredSpecialization);
		copy.setSpecialization(this.getSpecialization());
		return copy;
	}
	/**
	 * Maps a specialization to its static recipe through a switch over twenty FreightType
	 * constants, each tied to exactly one PARAMETERS_ field. To add a product, declare its recipe
	 * below and add a case here; without the case, lookups for that type return null.
	 */
	protected ManufacturingParameters getManufacturingParameters(final FreightType specialization)
	{
		// This guard is required because a Java switch on a null enum reference throws
		// NullPointerException. With it, a factory that has no specialization gets null back.
		if(specialization == null) return null;
		switch(specialization)
		{
			case PRODUCTS_COMMUNICATIONS:
				return PARAMETERS_Communications;
			case PRODUCTS_CONSUMER_ELECTRONICS:
				return PARAMETERS_ConsumerElectronics;
			case PRODUCTS_CONTROL_SYSTEMS:
				return PARAMETERS_Control;
			case PRODUCTS_DROIDS:
				return PARAMETERS_Droids;
			case PRODUCTS_FIELD_PROJECTORS:
				return PARAMETERS_FieldProjectors;
			case PRODUCTS_FURNISHINGS:
				return PARAMETERS_Furnishings;
			case PRODUCTS_HEAVY_MACHINERY:
				return PARAMETERS_HeavyMachinery;
			case PRODUCTS_LANDSCAPING:
				return PARAMETERS_Landscaping;
			case PRODUCTS_LIFE_SUPPORT:
				return PARAMETERS_LifeSupport;
			case PRODUCTS_POWER_SUPPLIES:
				return PARAMETERS_PowerSupplies;
			case PRODUCTS_PREFAB:
				return PARAMETERS_Prefab;
			case PRODUCTS_WARP_INDUCTOR:
				return PARAMETERS_Warp;
			case PRODUCTS_JUMP_ACTUATOR:
				return PARAMETERS_Jump;
			case PRODUCTS_SCIENTIFIC:
				return PARAMETERS_Scientific;
			case PRODUCTS_SENSORS:
				return PARAMETERS_Sensors;
			case PRODUCTS_SOUL_FABRIC:
				return PARAMETERS_SoulFabric;
			case PRODUCTS_TOOLS:
				return PARAMETERS_Tools;
			case PRODUCTS_WEAPON_SYSTEMS:
				return PARAMETERS_Weapons;
			case MERCHANDISE_GEMSTONES:
				return PARAMETERS_Gemstones;
			case MERCHANDISE_MINERALS_ORNAMENTAL:
				return PARAMETERS_Ornamental;
		}
		// Any type without a case falls through to null. For example, REFINED_WATER returns null
		// here, because this factory has no recipe for refined goods.
		return null;
	}
	/**
	 * The two base times are powers of two, and the trailing comments record the exponents.
	 */
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 
			16777216L //2^24
			;
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 
			8388608L //2^23
			;
	/**
	 * Each recipe uses the same argument layout: the output type, two integers whose meaning is
	 * defined by ManufacturingParameters, then any number of input ManifestItems with their
	 * quantities. The second integer is 12 in every PRODUCTS_ recipe and 2 in both MERCHANDISE_
	 * recipes. Every PRODUCTS_ recipe except Landscaping includes exactly one
	 * COMPONENTS_ENCASEMENTS.
	 */
	private static final ManufacturingParameters PARAMETERS_Prefab = new ManufacturingParameters(
			FreightType.PRODUCTS_PREFAB,
			1,
			12,
			new ManifestItem(FreightType.COMPONENTS_STRUCTURAL,6), 
			new ManifestItem(FreightType.MATERIALS_FINISHES, 3),
			new ManifestItem(FreightType.COMPONENTS_PLATING, 2), 
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	/**
	 * Droids and Jump share the highest first integer among products, apart from SoulFabric's 16.
	 */
	private static final ManufacturingParameters PARAMETERS_Droids = new ManufacturingParameters(
			FreightType.PRODUCTS_DROIDS,
			12,
			12,
			new ManifestItem(FreightType.COMPONENTS_ROBOTICS,6), 
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 4),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1), 
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1), 
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_SoulFabric = new ManufacturingParameters(
			FreightType.PRODUCTS_SOUL_FABRIC,
			16,
			12,
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,8), 
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 3),
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 3), 
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_HeavyMachinery = new ManufacturingParameters(
			FreightType.PRODUCTS_HEAVY_MACHINERY,
			8,
			12,
			new ManifestItem(FreightType.COMPONENTS_ROBOTICS,4), 
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 3),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 3), 
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Tools = new ManufacturingParameters(
			FreightType.PRODUCTS_TOOLS,
			6,
			12,
			new ManifestItem(FreightType.COMPONENTS_MECHANICS,5), 
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 3),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 3), 
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 1),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Control = new ManufacturingParameters(
			FreightType.PRODUCTS_CONTROL_SYSTEMS,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,10), 
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_PowerSupplies = new ManufacturingParameters(
			FreightType.PRODUCTS_POWER_SUPPLIES,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS,8), 
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_FieldProjectors = new ManufacturingParameters(
			FreightType.PRODUCTS_FIELD_PROJECTORS,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS,8), 
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Sensors = new ManufacturingParameters(
			FreightType.PRODUCTS_SENSORS,
			7,
			12,
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,5), 
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 4),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 3),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Scientific = new ManufacturingParameters(
			FreightType.PRODUCTS_SCIENTIFIC,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,5), 
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 4),
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 3),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Communications = new ManufacturingParameters(
			FreightType.PRODUCTS_COMMUNICATIONS,
			4,
			12,
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS,5), 
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 5),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Warp = new ManufacturingParameters(
			FreightType.PRODUCTS_WARP_INDUCTOR,
			8,
			12,
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 6),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 4),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	private static final ManufacturingParameters PARAMETERS_Jump = new ManufacturingParameters(
			FreightType.PRODUCTS_JUMP_ACTUATOR,
			12,
			12,
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 8),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 3),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	/**
	 * Weapons is the only product that adds one COMPONENTS_ROBOTICS after the encasement, giving
	 * five input lines.
	 */
	private static final ManufacturingParameters PARAMETERS_Weapons = new ManufacturingParameters(
			FreightType.PRODUCTS_WEAPON_SYSTEMS,
			9,
			12,
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 4),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 4),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1),
			new ManifestItem(FreightType.COMPONENTS_ROBOTICS,1)
			);
	/**
	 * Life support has the longest input list, with seven lines. It mixes components with one
	 * CHEMICALS_COMPRESSED_AIR.
	 */
	private static final ManufacturingParameters PARAMETERS_LifeSupport = new ManufacturingParameters(
			FreightType.PRODUCTS_LIFE_SUPPORT,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_MECHANICS, 2),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
			new ManifestItem(FreightType.COMPONENTS_HYDROPONICS, 2),
			new ManifestItem(FreightType.COMPONENTS_NANOTECH, 2),
			new ManifestItem(FreightType.CHEMICALS_COMPRESSED_AIR, 1),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	
	/**
	 * Landscaping uses only materials and chemicals and no encasement. It shares the lowest first
	 * integer, 1, with Prefab.
	 */
	private static final ManufacturingParameters PARAMETERS_Landscaping = new ManufacturingParameters(
			FreightType.PRODUCTS_LANDSCAPING,
			1,
			12,
			new ManifestItem(FreightType.MATERIALS_SUBSTRATE, 5),
			new ManifestItem(FreightType.MATERIALS_SOIL, 4),
			new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 2),
			new ManifestItem(FreightType.MATERIALS_FINISHES, 2),
			new ManifestItem(FreightType.CHEMICALS_COMPRESSED_AIR, 1)
			);
	private static final ManufacturingParameters PARAMETERS_ConsumerElectronics = new ManufacturingParameters(
			FreightType.PRODUCTS_CONSUMER_ELECTRONICS,
			5,
			12,
			new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 8),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 3),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	
	private static final ManufacturingParameters PARAMETERS_Furnishings = new ManufacturingParameters(
			FreightType.PRODUCTS_FURNISHINGS,
			3,
			12,
			new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 4),
			new ManifestItem(FreightType.COMPONENTS_UPHOLSTERY, 3),
			new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 1),
			new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)
			);
	/**
	 * The merchandise recipes each take a single input of 12 refined units, and both use 5 and 2
	 * for the integers. Gemstones consumes REFINED_GEMSTONES, which is RefineryFactory's output
	 * for that specialization.
	 */
	private static final ManufacturingParameters PARAMETERS_Gemstones = new ManufacturingParameters(
			FreightType.MERCHANDISE_GEMSTONES,
			5,
			2,
			new ManifestItem(FreightType.REFINED_GEMSTONES, 12)
			);
	/**
	 * Ornamental mirrors Gemstones, consuming REFINED_MINERALS_ORNAMENTAL, which RefineryFactory
	 * also produces.
	 */
	private static final ManufacturingParameters PARAMETERS_Ornamental = new ManufacturingParameters(
			FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
			5,
			2,
			new ManifestItem(FreightType.REFINED_MINERALS_ORNAMENTAL, 12)
			);
}
