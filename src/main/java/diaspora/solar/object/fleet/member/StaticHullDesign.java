/*
 * Adds nothing to HullDesign; the type marks a design as static, and StationFleetMemberHullModel
 * accepts only designs of this type.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;

/**
 * A design for bases and stations.
 */
public class StaticHullDesign extends HullDesign {

    public StaticHullDesign(String type, String typeClass, InstallationDesign installationDesign, MountingList mountings,
        AttributeModel attributeModel) {
        super(type, typeClass, installationDesign, mountings, attributeModel);
    }
}
