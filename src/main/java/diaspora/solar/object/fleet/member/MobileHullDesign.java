/*
 * Hull design for ships, adding only the factory for lightweight members; StaticHullDesign has no
 * such factory.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;

/**
 * A design for ships.
 */
public class MobileHullDesign extends HullDesign {

    public MobileHullDesign(String type, String typeClass, InstallationDesign installationDesign, MountingList mountings,
        AttributeModel attributeModel) {
        super(type, typeClass, installationDesign, mountings, attributeModel);
    }

    /**
     * A new ship of this design, complete, with no fleet and not yet initialised.
     */
    public LightweightMobileFleetMember createLightweightFleetMember(long uid, SkillModel skillModel) {
        // The ship copies this design's mountings and reads the installation design and attribute
        // model from it.
        return new LightweightMobileFleetMember(uid, this, skillModel);
    }
}
