/*
 * Munitions factory, built the same way as the materials factory with the same two base times. It
 * has six recipes, and each one yields 6 units per batch. Each recipe takes 2 field generators and
 * 1 encasement plus a main ingredient. The antimatter and armour recipes use 8 of the main
 * ingredient plus 4 exotics, and the others use 16 with no exotics. Lookup returns null for other
 * types, and copy carries over module counts and specializations.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

public class MunitionsFactory extends AbstractFactory {

    private static final long BASE_SPECIALIZATION_TIME_MILLANS = 0x1000000;

    private static final long BASE_MANUFACTURING_TIME_MILLANS = 0x800000;

    /**
     * Complexity rises from Nova at 1 to antimatter at 2, armour at 4, complex nova and mirror
     * field at 6, and collapsed antimatter at 12.
     */
    private static final ManufacturingParameters PARAMETERS_Nova = new ManufacturingParameters(
            FreightType.MUNITIONS_NOVA, 1, 6,
            new ManifestItem(FreightType.REFINED_K_FILAMENTS, 16),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    /**
     * Exotics come from materials factories, so this recipe depends on their output.
     */
    private static final ManufacturingParameters PARAMETERS_Antimatter = new ManufacturingParameters(
            FreightType.MUNITIONS_ANTIMATTER, 2, 6,
            new ManifestItem(FreightType.REFINED_K_FILAMENTS, 8),
            new ManifestItem(FreightType.MATERIALS_EXOTICS, 4),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    /**
     * Same layout as Nova with E filaments in place of K filaments, but complexity 6 instead of 1.
     */
    private static final ManufacturingParameters PARAMETERS_Complex_Nova = new ManufacturingParameters(
            FreightType.MUNITIONS_COMPLEX_NOVA, 6, 6,
            new ManifestItem(FreightType.REFINED_E_FILAMENTS, 16),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    /**
     * Highest complexity in this table, 12, with the same inputs as antimatter except Q filaments
     * replace K filaments.
     */
    private static final ManufacturingParameters PARAMETERS_Collapsed_Antimatter = new ManufacturingParameters(
            FreightType.MUNITIONS_COLLAPSED_ANTIMATTER, 12, 6,
            new ManifestItem(FreightType.REFINED_Q_FILAMENTS, 8),
            new ManifestItem(FreightType.MATERIALS_EXOTICS, 4),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    /**
     * Uses 16 rare metals as its main ingredient, the same amount as the two nova recipes.
     */
    private static final ManufacturingParameters PARAMETERS_Mirror_Field = new ManufacturingParameters(
            FreightType.MUNITIONS_MIRROR_FIELD, 6, 6,
            new ManifestItem(FreightType.REFINED_METALS_RARE, 16),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    /**
     * Uses 8 superheavy metals plus 4 exotics, the same pattern as the two antimatter recipes.
     */
    private static final ManufacturingParameters PARAMETERS_Ablative_Armour = new ManufacturingParameters(
            FreightType.MUNITIONS_ABLATIVE_ARMOUR, 4, 6,
            new ManifestItem(FreightType.REFINED_METALS_SUPERHEAVY, 8),
            new ManifestItem(FreightType.MATERIALS_EXOTICS, 4),
            new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
            new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1));

    public MunitionsFactory() {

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
        return FactoryType.Munitions;
    }

    @Override
    public Factory copy() {
        // Only module counts and specializations are carried over to the new factory.
        MunitionsFactory ret = new MunitionsFactory();
        ret.setModules(this.modules);
        ret.setSpecifiedModules(this.specifiedModules);
        ret.setAllocatedModules(this.allocatedModules);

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
        case MUNITIONS_ANTIMATTER:
            return PARAMETERS_Antimatter;
        case MUNITIONS_NOVA:
            return PARAMETERS_Nova;
        case MUNITIONS_COLLAPSED_ANTIMATTER:
            return PARAMETERS_Collapsed_Antimatter;
        case MUNITIONS_COMPLEX_NOVA:
            return PARAMETERS_Complex_Nova;
        case MUNITIONS_MIRROR_FIELD:
            return PARAMETERS_Mirror_Field;
        case MUNITIONS_ABLATIVE_ARMOUR:
            return PARAMETERS_Ablative_Armour;
        default:
            // Non-munitions types get no recipe from this factory.
            return null;
        }
    }
}
