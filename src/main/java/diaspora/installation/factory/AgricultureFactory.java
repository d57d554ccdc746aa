/*
 * Agricultural factory that turns mineralized water, fertilizer and other inputs into farm goods
 * and, where the planet allows, merchandise. It gives the shared factory logic it extends its base
 * timings, a fixed recipe table and a lookup from specialization to recipe. Each merchandise
 * output depends on the indigenous life of the planet linked to its installation's fleet.
 * getManufacturingOptions and getOutput both go through supportsOutput, so the offered list and
 * the produced item follow the same rule. Basic AGRICULTURE_ goods are never gated.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.resource.IndigenousLife;
import diaspora.solar.object.Planet;
import diaspora.solar.object.VisitablePlanet;

import java.util.ArrayList;
import java.util.List;

public class AgricultureFactory extends AbstractFactory {
  /**
   * Base durations in millans, returned by the two getters below: 131072 × 128 = 16,777,216 for
   * specializing and 131072 × 1024 = 134,217,728 for manufacturing, so the manufacturing base is
   * eight times the specialization base.
   */
  private static final long BASE_SPECIALIZATION_TIME_MILLANS= 131072l * 128l;
  private static final long BASE_MANUFACTURING_TIME_MILLANS = 131072l * 1024l;

  /**
   * Recipe table: each entry gives its output type, two counts and the input manifest it consumes.
   * The four AGRICULTURE_ recipes draw on mineralized water and fertilizer, which the chemical
   * factory also produces. Most merchandise entries reuse the Beverages manifest of 12 water, 2
   * organic compounds and 2 fertilizer.
   */
  private static final ManufacturingParameters PARAMETERS_Beverages = new ManufacturingParameters(FreightType.AGRICULTURE_BEVERAGES, 1, 4, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_FruitVegetables = new ManufacturingParameters(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 1, 4, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 14), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_Grains = new ManufacturingParameters(FreightType.AGRICULTURE_GRAINS, 1, 4, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 14), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_Proteins = new ManufacturingParameters(FreightType.AGRICULTURE_PROTEINS, 1, 4, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 14), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_AromaticBeverage = new ManufacturingParameters(FreightType.MERCHANDISE_BEVERAGE, 4, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  /**
   * The one recipe here that consumes other agricultural outputs (three each of fruit and
   * vegetables, proteins and grains) plus pharmaceuticals, so pets depend on those goods being
   * made first.
   */
  private static final ManufacturingParameters PARAMETERS_ExoticPets = new ManufacturingParameters(FreightType.MERCHANDISE_PETS, 14, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 6), new ManifestItem(FreightType.CHEMICALS_PHARMACEUTICALS, 1), new ManifestItem(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 3), new ManifestItem(FreightType.AGRICULTURE_PROTEINS, 3), new ManifestItem(FreightType.AGRICULTURE_GRAINS, 3));
  private static final ManufacturingParameters PARAMETERS_DelectableFruit = new ManufacturingParameters(FreightType.MERCHANDISE_FRUIT, 3, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_IndigenousSpices = new ManufacturingParameters(FreightType.MERCHANDISE_SPICES, 5, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_Flowers = new ManufacturingParameters(FreightType.MERCHANDISE_FLOWERS, 5, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_EssentialOils = new ManufacturingParameters(FreightType.MERCHANDISE_ESSENTIAL_OILS, 5, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));
  private static final ManufacturingParameters PARAMETERS_Psychoactive = new ManufacturingParameters(FreightType.MERCHANDISE_PSYCHOACTIVE, 2, 1, new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 12), new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2), new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 2));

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
    return FactoryType.Agricultural;
  }

  @Override
  public Factory copy() {
    // Builds a new instance carrying the module counts and the desired and current
    // specializations; init is not called on it here.
    AgricultureFactory factory = new AgricultureFactory();
    factory.setModules(modules);
    factory.setSpecifiedModules(specifiedModules);
    factory.setAllocatedModules(allocatedModules);
    factory.setDesiredSpecialization(desiredSpecialization);
    factory.setSpecialization(getSpecialization());
    return factory;
  }

  @Override
  protected ManufacturingParameters getManufacturingParameters(FreightType spec) {
    // A null specialization returns no recipe instead of reaching the switch, where a null enum
    // would throw.
    if (spec == null) {
      return null;
    }
    switch (spec) {
    case AGRICULTURE_BEVERAGES:
      return PARAMETERS_Beverages;
    case AGRICULTURE_FRUIT_VEGETABLES:
      return PARAMETERS_FruitVegetables;
    case AGRICULTURE_GRAINS:
      return PARAMETERS_Grains;
    case AGRICULTURE_PROTEINS:
      return PARAMETERS_Proteins;
    case MERCHANDISE_BEVERAGE:
      return PARAMETERS_AromaticBeverage;
    case MERCHANDISE_PETS:
      return PARAMETERS_ExoticPets;
    case MERCHANDISE_PSYCHOACTIVE:
      return PARAMETERS_Psychoactive;
    case MERCHANDISE_SPICES:
      return PARAMETERS_IndigenousSpices;
    case MERCHANDISE_FRUIT:
      return PARAMETERS_DelectableFruit;
    case MERCHANDISE_FLOWERS:
      return PARAMETERS_Flowers;
    case MERCHANDISE_ESSENTIAL_OILS:
      return PARAMETERS_EssentialOils;
    // Any type outside this factory's table also maps to null.
    default:
      return null;
    }
  }

  /**
   * True only when the planet is a VisitablePlanet whose indigenous life includes forLife. A null
   * planet or any other Planet type counts as having no life, which blocks every merchandise
   * recipe.
   */
  private final static boolean hasLife(Planet planet, IndigenousLife forLife) {
    if (planet == null) {
      return false;
    }
    if (planet instanceof VisitablePlanet) {
      return ((VisitablePlanet) planet).getIndigenousLife().contains(forLife);
    }
    else {
      return false;
    }
  }

  @Override
  protected FreightItem getOutput(long manufacturingBatches, List<FreightItem> inputFreight) {
    // The life check runs on every output, not only when options are listed, so merchandise yields
    // null whenever the linked planet lacks the required life at that moment.
    if (!supportsOutput(getSpecialization())) {
      return null;
    }
    ManufacturingParameters manufacturingParameters = getManufacturingParameters();
    if (manufacturingParameters == null) {
      return null;
    }
    // Quantity is batches times the recipe's batch output; for example, 3 batches with a batch
    // output of 4 yield a FreightItem of 12.
    return new FreightItem(manufacturingParameters.getType(), manufacturingBatches * manufacturingParameters.getBatchOutput());
  }

  private boolean supportsOutput(FreightType freightType) {
    // Walks from the installation through its container and fleet to the linked planet on each
    // call; this planet decides every merchandise case below.
    Planet planet = getInstallation().getInstallationContainer().getFleet().getLinkedPlanet();
    switch (freightType) {
    case MERCHANDISE_BEVERAGE:
      return hasLife(planet, IndigenousLife.BEVERAGE);
    case MERCHANDISE_PETS:
      return hasLife(planet, IndigenousLife.PETS);
    case MERCHANDISE_PSYCHOACTIVE:
      return hasLife(planet, IndigenousLife.PSYCHOACTIVE);
    case MERCHANDISE_SPICES:
      return hasLife(planet, IndigenousLife.SPICE);
    case MERCHANDISE_FRUIT:
      return hasLife(planet, IndigenousLife.FRUIT);
    case MERCHANDISE_FLOWERS:
      return hasLife(planet, IndigenousLife.FLOWERS);
    case MERCHANDISE_ESSENTIAL_OILS:
      return hasLife(planet, IndigenousLife.FRAGRANT);
    default:
      // Non-merchandise types, including all AGRICULTURE_ outputs, are supported whatever the
      // planet.
      return true;
    }
  }

  @Override
  public FreightType[] getManufacturingOptions() {
    getInstallation().getInstallationContainer().getFleet().getLinkedPlanet();
    List<FreightType> options = new ArrayList<FreightType>();
    // Keeps the factory type's output options in their original order and drops merchandise the
    // planet cannot support. The array is sized to the options that pass and is empty if none do.
    for (FreightType option : getFactoryType().getOutputOptions()) {
      if (supportsOutput(option)) {
        options.add(option);
      }
    }
    return options.toArray(new FreightType[options.size()]);
  }
}
