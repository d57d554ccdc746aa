/*
 * Component factory whose recipes build parts from materials, chemicals and other components. It
 * gives the shared factory logic it extends its base timings, its factory type, a recipe table and
 * a lookup from specialization to recipe, and adds no planet check of its own. Many recipes
 * consume outputs of this same table, so the higher parts need the lower ones to be made first.
 * This forms a chain from nanotech through electronics, field generators and power converters up
 * to robotics.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class ComponentFactory extends AbstractFactory {
  /**
   * Specializing costs 131072 × 128 = 16,777,216 millans, twice the manufacturing base of 65536 ×
   * 128 = 8,388,608.
   */
  private static final long BASE_SPECIALIZATION_TIME_MILLANS = 131072l * 128l;
  private static final long BASE_MANUFACTURING_TIME_MILLANS = 65536l * 128l;

  /**
   * Clothing needs one unit of electronics, so even this fabric-based recipe depends on the
   * electronics chain.
   */
  private static final ManufacturingParameters PARAMETERS_Clothing = new ManufacturingParameters(FreightType.COMPONENTS_CLOTHING, 1, 12, new ManifestItem(FreightType.MATERIALS_FABRICS, 10), new ManifestItem(FreightType.MATERIALS_PLASTICS, 1), new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 1));
  /**
   * Electronics consume nanotech, which is built only from materials and refined compounds, so
   * nanotech is the first link of the component chain.
   */
  private static final ManufacturingParameters PARAMETERS_Electronics = new ManufacturingParameters(FreightType.COMPONENTS_ELECTRONICS, 2, 12, new ManifestItem(FreightType.COMPONENTS_NANOTECH, 5), new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 3), new ManifestItem(FreightType.MATERIALS_SUPERCONDUCTORS, 3), new ManifestItem(FreightType.MATERIALS_PLASTICS, 1));
  private static final ManufacturingParameters PARAMETERS_Encasements = new ManufacturingParameters(FreightType.COMPONENTS_ENCASEMENTS, 1, 12, new ManifestItem(FreightType.MATERIALS_ALLOYS, 6), new ManifestItem(FreightType.MATERIALS_PLASTICS, 5), new ManifestItem(FreightType.MATERIALS_COMPOSITES, 1));
  /**
   * Field generators need electronics, nanotech and encasements, and are themselves an input to
   * power converters (five units in that manifest).
   */
  private static final ManufacturingParameters PARAMETERS_FieldGenerators = new ManufacturingParameters(FreightType.COMPONENTS_FIELD_GENERATORS, 4, 10, new ManifestItem(FreightType.MATERIALS_EXOTICS, 5), new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 6), new ManifestItem(FreightType.COMPONENTS_NANOTECH, 2), new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));
  /**
   * Hydroponics also draw on chemical factory outputs, mineralized water and fertilizer, alongside
   * encasements and substrate.
   */
  private static final ManufacturingParameters PARAMETERS_Hydroponics = new ManufacturingParameters(FreightType.COMPONENTS_HYDROPONICS, 1, 12, new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 3), new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 3), new ManifestItem(FreightType.MATERIALS_SUBSTRATE, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_IntelligenceArrays = new ManufacturingParameters(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 4, 12, new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 8), new ManifestItem(FreightType.COMPONENTS_NANOTECH, 3), new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));
  private static final ManufacturingParameters PARAMETERS_Mechanics = new ManufacturingParameters(FreightType.COMPONENTS_MECHANICS, 1, 12, new ManifestItem(FreightType.MATERIALS_COMPOSITES, 6), new ManifestItem(FreightType.COMPONENTS_NANOTECH, 4), new ManifestItem(FreightType.MATERIALS_ALLOYS, 3), new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 2));
  private static final ManufacturingParameters PARAMETERS_Nanotech = new ManufacturingParameters(FreightType.COMPONENTS_NANOTECH, 3, 12, new ManifestItem(FreightType.MATERIALS_COMPOSITES, 3), new ManifestItem(FreightType.MATERIALS_SUPERCONDUCTORS, 3), new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 2), new ManifestItem(FreightType.MATERIALS_ALLOYS, 2), new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1), new ManifestItem(FreightType.MATERIALS_PLASTICS, 1));
  /**
   * Besides field generators, plating is the only recipe here that uses exotic materials.
   */
  private static final ManufacturingParameters PARAMETERS_Plating = new ManufacturingParameters(FreightType.COMPONENTS_PLATING, 1, 12, new ManifestItem(FreightType.MATERIALS_COMPOSITES, 8), new ManifestItem(FreightType.MATERIALS_ALLOYS, 3), new ManifestItem(FreightType.MATERIALS_EXOTICS, 1));
  private static final ManufacturingParameters PARAMETERS_PowerConverters = new ManufacturingParameters(FreightType.COMPONENTS_POWER_CONVERTERS, 2, 12, new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 5), new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 5), new ManifestItem(FreightType.COMPONENTS_NANOTECH, 1), new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));
  /**
   * Deepest recipe in the table: robotics needs electronics, mechanics, power converters, nanotech
   * and encasements, and power converters in turn depend on field generators.
   */
  private static final ManufacturingParameters PARAMETERS_Robotics = new ManufacturingParameters(FreightType.COMPONENTS_ROBOTICS, 2, 12, new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 4), new ManifestItem(FreightType.COMPONENTS_MECHANICS, 3), new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2), new ManifestItem(FreightType.COMPONENTS_NANOTECH, 2), new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));
  private static final ManufacturingParameters PARAMETERS_Structural = new ManufacturingParameters(FreightType.COMPONENTS_STRUCTURAL, 1, 12, new ManifestItem(FreightType.MATERIALS_COMPOSITES, 6), new ManifestItem(FreightType.MATERIALS_ALLOYS, 4), new ManifestItem(FreightType.MATERIALS_PLASTICS, 2));
  /**
   * The only single-input recipe: upholstery consumes fabrics alone.
   */
  private static final ManufacturingParameters PARAMETERS_Upholstery = new ManufacturingParameters(FreightType.COMPONENTS_UPHOLSTERY, 1, 12, new ManifestItem(FreightType.MATERIALS_FABRICS, 12));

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
    return FactoryType.Components;
  }

  @Override
  public Factory copy() {
    // Copies module counts and both specializations into a new instance; init is not called, so no
    // installation or context is attached here.
    ComponentFactory factory = new ComponentFactory();
    factory.setModules(modules);
    factory.setSpecifiedModules(specifiedModules);
    factory.setAllocatedModules(allocatedModules);
    factory.setDesiredSpecialization(desiredSpecialization);
    factory.setSpecialization(getSpecialization());
    return factory;
  }

  @Override
  protected ManufacturingParameters getManufacturingParameters(FreightType spec) {
    // Null or any non-component type maps to no recipe.
    if (spec == null) {
      return null;
    }
    switch (spec) {
    case COMPONENTS_CLOTHING:
      return PARAMETERS_Clothing;
    case COMPONENTS_ELECTRONICS:
      return PARAMETERS_Electronics;
    case COMPONENTS_ENCASEMENTS:
      return PARAMETERS_Encasements;
    case COMPONENTS_FIELD_GENERATORS:
      return PARAMETERS_FieldGenerators;
    case COMPONENTS_HYDROPONICS:
      return PARAMETERS_Hydroponics;
    case COMPONENTS_INTELLIGENCE_ARRAYS:
      return PARAMETERS_IntelligenceArrays;
    case COMPONENTS_MECHANICS:
      return PARAMETERS_Mechanics;
    case COMPONENTS_NANOTECH:
      return PARAMETERS_Nanotech;
    case COMPONENTS_PLATING:
      return PARAMETERS_Plating;
    case COMPONENTS_POWER_CONVERTERS:
      return PARAMETERS_PowerConverters;
    case COMPONENTS_ROBOTICS:
      return PARAMETERS_Robotics;
    case COMPONENTS_STRUCTURAL:
      return PARAMETERS_Structural;
    case COMPONENTS_UPHOLSTERY:
      return PARAMETERS_Upholstery;
    default:
      return null;
    }
  }
}
