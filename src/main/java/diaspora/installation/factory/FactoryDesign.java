/*
 * Holds a fixed plan of factory type, module count and specialization. createFactory turns the
 * plan into a new factory by picking the concrete AbstractFactory subclass for the type and
 * applying the module count and specialization to it. Each call builds a separate instance, so one
 * design can produce many factories.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;

/**
 * Plan for a factory: its type, its module count and the specialization it should take.
 */
public class FactoryDesign {

    private final FactoryType factoryType;

    private final long modules;

    private final FreightType specialization;

    public FactoryDesign(FactoryType factoryType, long modules, FreightType specialization) {
        this.factoryType = factoryType;
        this.modules = modules;
        this.specialization = specialization;
    }

    public FactoryType getFactoryType() {
        return factoryType;
    }

    public long getModules() {
        return modules;
    }

    public FreightType getSpecialization() {
        return specialization;
    }

    /**
     * A new, unbuilt factory of the design's type with the design's modules specified and its
     * specialization desired.
     */
    public Factory createFactory() {
        AbstractFactory factory;
        // Each FactoryType constant listed here maps to exactly one concrete class, and any other
        // value falls to default.
        switch (factoryType) {
        case Agricultural:
            factory = new AgricultureFactory();
            break;
        case Chemicals:
            factory = new ChemicalFactory();
            break;
        case Components:
            factory = new ComponentFactory();
            break;
        case Extraction:
            factory = new ResourceExtractionFactory();
            break;
        case Materials:
            factory = new MaterialsFactory();
            break;
        case Munitions:
            factory = new MunitionsFactory();
            break;
        case Products:
            factory = new ProductFactory();
            break;
        case Refinery:
            factory = new RefineryFactory();
            break;
        case Supplies:
            factory = new SupplyFactory();
            break;
        default:
            // An unmapped type yields null and skips the setters, so a caller must handle a null
            // factory.
            return null;
        }
        // The setters run after the switch, so every branch gets the same configuration without
        // repeating it.
        factory.setSpecifiedModules(modules);
        factory.setDesiredSpecialization(specialization);
        return factory;
    }
}
