/*
 * Turns component goods into one of four supply types, plugging fixed recipes and timings into
 * AbstractFactory. getManufacturingParameters maps the specialized supply type to its static
 * recipe and returns null for any other type. Specializing takes 16777216 time units, twice the
 * 8388608 of a manufacturing cycle. Like the extraction factory, copy carries over only module
 * counts and specializations.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class SupplyFactory extends AbstractFactory {
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 16777216L;
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 8388608L;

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
		return FactoryType.Supplies;
	}

	@Override
	public Factory copy() {
		SupplyFactory factory = new SupplyFactory();
		factory.setModules(modules);
		factory.setSpecifiedModules(specifiedModules);
		factory.setAllocatedModules(allocatedModules);
		factory.setDesiredSpecialization(desiredSpecialization);
		factory.setSpecialization(getSpecialization());
		return factory;
	}

	/**
	 * In each of the four recipes the input quantities add up to 12, the same as the third
	 * constructor argument; here that is six components at 2 each.
	 */
	private static final ManufacturingParameters PARAMETERS_SpareParts = new ManufacturingParameters(
			FreightType.SUPPLIES_SPARE_PARTS, 1, 12l, new ManifestItem(
					FreightType.COMPONENTS_ELECTRONICS, 2l), new ManifestItem(
					FreightType.COMPONENTS_FIELD_GENERATORS, 2l),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2l),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2l),
			new ManifestItem(FreightType.COMPONENTS_MECHANICS, 2l),
			new ManifestItem(FreightType.COMPONENTS_ROBOTICS, 2l));
	/**
	 * Five inputs at 2 plus clothing and pharmaceuticals at 1 each give 12.
	 */
	private static final ManufacturingParameters PARAMETERS_Replenishments = new ManufacturingParameters(
			FreightType.SUPPLIES_REPLENISHMENTS, 1, 12l, new ManifestItem(
					FreightType.CHEMICALS_MINERALIZED_WATER, 2l),
			new ManifestItem(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 2l),
			new ManifestItem(FreightType.AGRICULTURE_GRAINS, 2l),
			new ManifestItem(FreightType.AGRICULTURE_PROTEINS, 2l),
			new ManifestItem(FreightType.AGRICULTURE_BEVERAGES, 2l),
			new ManifestItem(FreightType.COMPONENTS_CLOTHING, 1l),
			new ManifestItem(FreightType.CHEMICALS_PHARMACEUTICALS, 1l));

	/**
	 * Structural and plating at 3, robotics at 2 and four more components at 1 give 12.
	 */
	private static final ManufacturingParameters PARAMETERS_HullRepair = new ManufacturingParameters(
			FreightType.SUPPLIES_HULL_REPAIR, 1, 12l, new ManifestItem(
					FreightType.COMPONENTS_STRUCTURAL, 3l), new ManifestItem(
					FreightType.COMPONENTS_PLATING, 3l), new ManifestItem(
					FreightType.COMPONENTS_ROBOTICS, 2l), new ManifestItem(
					FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 1l),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1l),
			new ManifestItem(FreightType.COMPONENTS_MECHANICS, 1l),
			new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1l));

	/**
	 * Droids and plating at 1 plus five components at 2 give 12.
	 */
	private static final ManufacturingParameters PARAMETERS_ForeignAid = new ManufacturingParameters(
			FreightType.SUPPLIES_FOREIGN_AID, 1, 12l, new ManifestItem(
					FreightType.PRODUCTS_DROIDS, 1l), new ManifestItem(
					FreightType.COMPONENTS_FIELD_GENERATORS, 2l),
			new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2l),
			new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2l),
			new ManifestItem(FreightType.COMPONENTS_ROBOTICS, 2l),
			new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 2l),
			new ManifestItem(FreightType.COMPONENTS_PLATING, 1l));

	@Override
	protected ManufacturingParameters getManufacturingParameters(
			FreightType type) {
		// A null type or any non-supply type yields null, so only the four supply types can be
		// specialized here.
		if (type == null) {
			return null;
		}

		switch (type) {
		case SUPPLIES_REPLENISHMENTS:
			return PARAMETERS_Replenishments;
		case SUPPLIES_HULL_REPAIR:
			return PARAMETERS_HullRepair;
		case SUPPLIES_SPARE_PARTS:
			return PARAMETERS_SpareParts;
		case SUPPLIES_FOREIGN_AID:
			return PARAMETERS_ForeignAid;
		}

		return null;
	}
}
