/*
 * Works out whether an installation may extract resources and which merchandise freight types its
 * surroundings support. forInstallation gives mobile containers a shared instance that allows
 * extraction. It gives a shared no-extraction instance when there is neither a resource zone nor
 * indigenous life on the linked planet. In all other cases it builds a new instance from the zone
 * and the life set. forDesign always returns the mobile instance. supports checks the seven
 * merchandise types against the life set and allows every other type.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.Planet;
import diaspora.solar.object.VisitablePlanet;

import java.util.EnumSet;

public class InstallationExtractionParameters {

    /**
     * These two instances are shared by every caller that gets them.
     */
    private static final InstallationExtractionParameters MOBILE_EXTRACTION_PARAMETERS = new InstallationExtractionParameters(
            true);

    private static final InstallationExtractionParameters NO_EXTRACTION_PARAMETERS = new InstallationExtractionParameters(
            false);

    public static InstallationExtractionParameters forInstallation(Installation installation) {
        if (installation.getInstallationContainer().isMobile()) {
            return MOBILE_EXTRACTION_PARAMETERS;
        }
        ResourceZone resourceZone = installation.getInstallationContainer().getResourceZone();
        Planet linkedPlanet = installation.getInstallationContainer().getFleet().getLinkedPlanet();
        EnumSet<IndigenousLife> set = EnumSet.noneOf(IndigenousLife.class);
        // Only a visitable planet adds life; a null or other linked planet leaves the set empty.
        if (linkedPlanet != null && linkedPlanet instanceof VisitablePlanet) {
            set.addAll(((VisitablePlanet) linkedPlanet).getIndigenousLife());
        }
        // Example: no zone but a planet with FRUIT gives a new instance that disallows extraction
        // yet supports MERCHANDISE_FRUIT.
        if (resourceZone == null && set.size() == 0) {
            return NO_EXTRACTION_PARAMETERS;
        }
        return new InstallationExtractionParameters(resourceZone, set);
    }

    public static InstallationExtractionParameters forDesign(InstallationDesign design) {
        return MOBILE_EXTRACTION_PARAMETERS;
    }

    private final boolean extractionAllowed;

    private final FreightType specialization;

    private final EnumSet<IndigenousLife> life;

    /**
     * No specialization and an empty life set mean supports is false for each merchandise type,
     * even when the mobile flag allows extraction.
     */
    private InstallationExtractionParameters(boolean mobile) {
        this.extractionAllowed = mobile;
        specialization = null;
        life = EnumSet.noneOf(IndigenousLife.class);
    }

    private InstallationExtractionParameters(ResourceZone zone, EnumSet<IndigenousLife> life) {
        // Extraction is allowed only with a resource zone, and the zone's freight type becomes the
        // specialization.
        this.extractionAllowed = zone != null;
        this.specialization = zone == null ? null : zone.getFreightType();
        this.life = life;
    }

    public boolean isExtractionAllowed() {
        return extractionAllowed;
    }

    public FreightType getSpecialization() {
        return specialization;
    }

    public boolean supports(FreightType freightType) {
        // A null freightType throws NullPointerException at the enum switch. Types without a case
        // here, including every non-merchandise type, fall to the default and are supported.
        switch (freightType) {
        case MERCHANDISE_BEVERAGE:
            return life.contains(IndigenousLife.BEVERAGE);
        case MERCHANDISE_PETS:
            return life.contains(IndigenousLife.PETS);
        case MERCHANDISE_PSYCHOACTIVE:
            return life.contains(IndigenousLife.PSYCHOACTIVE);
        case MERCHANDISE_SPICES:
            return life.contains(IndigenousLife.SPICE);
        case MERCHANDISE_FRUIT:
            return life.contains(IndigenousLife.FRUIT);
        case MERCHANDISE_FLOWERS:
            return life.contains(IndigenousLife.FLOWERS);
        case MERCHANDISE_ESSENTIAL_OILS:
            return life.contains(IndigenousLife.FRAGRANT);
        default:
            return true;
        }
    }
}
