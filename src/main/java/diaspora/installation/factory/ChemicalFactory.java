/*
 * Chemical factory that turns refined water and refined organic and inorganic compounds into
 * compressed air, fertilizer, mineralized water, pharmaceuticals and polymers. It gives the shared
 * factory logic it extends its timing constants, its factory type, a recipe table and a lookup
 * from specialization to recipe. It adds no planet check of its own.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class ChemicalFactory extends AbstractFactory {
  /**
   * Specializing and manufacturing share one base of 65536 × 128 = 8,388,608 millans, half the
   * agricultural specialization base.
   */
  private static final long BASE_SPECIALIZATION_TIME_MILLANS = 65536l * 128l;
  private static final long BASE_MANUFACTURING_TIME_MILLANS = 65536l * 128l;

  /**
   * Every recipe here consumes only REFINED_ inputs. Its mineralized water and fertilizer feed the
   * agricultural recipes and the hydroponics component recipe.
   */
  private static final ManufacturingParameters PARAMETERS_CompressedAir = new ManufacturingParameters(FreightType.CHEMICALS_COMPRESSED_AIR, 2, 12, new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 10), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1), new ManifestItem(FreightType.REFINED_WATER, 1));
  private static final ManufacturingParameters PARAMETERS_Fertilizer = new ManufacturingParameters(FreightType.CHEMICALS_FERTILIZER, 2, 6, new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 8), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 4));
  private static final ManufacturingParameters PARAMETERS_MineralizedWater = new ManufacturingParameters(FreightType.CHEMICALS_MINERALIZED_WATER, 1, 12, new ManifestItem(FreightType.REFINED_WATER, 11), new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1));
  private static final ManufacturingParameters PARAMETERS_Pharmaceuticals = new ManufacturingParameters(FreightType.CHEMICALS_PHARMACEUTICALS, 7, 4, new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 6), new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 6), new ManifestItem(FreightType.REFINED_WATER, 1));
  private static final ManufacturingParameters PARAMETERS_Polymers = new ManufacturingParameters(FreightType.CHEMICALS_POLYMERS, 4, 4, new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 6), new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 5));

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
    return FactoryType.Chemicals;
  }

  @Override
  public Factory copy() {
    // Uses the same field-by-field copy as the other factories: module counts and both
    // specializations, without calling init.
    ChemicalFactory factory = new ChemicalFactory();
    factory.setModules(modules);
    factory.setSpecifiedModules(specifiedModules);
    factory.setAllocatedModules(allocatedModules);
    factory.setDesiredSpecialization(desiredSpecialization);
    factory.setSpecialization(getSpecialization());
    return factory;
  }

  @Override
  protected ManufacturingParameters getManufacturingParameters(FreightType spec) {
    // Null or any non-chemical type maps to no recipe.
    if (spec == null) {
      return null;
    }
    switch (spec) {
    case CHEMICALS_COMPRESSED_AIR:
      return PARAMETERS_CompressedAir;
    case CHEMICALS_FERTILIZER:
      return PARAMETERS_Fertilizer;
    case CHEMICALS_MINERALIZED_WATER:
      return PARAMETERS_MineralizedWater;
    case CHEMICALS_PHARMACEUTICALS:
      return PARAMETERS_Pharmaceuticals;
    case CHEMICALS_POLYMERS:
      return PARAMETERS_Polymers;
    default:
      return null;
    }
  }
}
