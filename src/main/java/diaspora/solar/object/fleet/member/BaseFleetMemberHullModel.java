/*
 * Hull model for bases. It fixes the two abstract answers of FleetMemberHullModel, never mobile
 * and always extensible, and passes every part unchanged to the shared constructor.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;

/**
 * The hull of a base: static, and extensible in place.
 */
public class BaseFleetMemberHullModel extends FleetMemberHullModel {

    public BaseFleetMemberHullModel(StaticHullDesign design, String typeClass, Installation installation,
        MountingList mountings, MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
        super(design, typeClass, installation, mountings, munitionSupply, attributeModel, skillModel);
    }

    /**
     * Being immobile, a DefaultFleetMember on this hull takes its resource zone from the one set
     * on it, not from its fleet's orbit.
     */
    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public boolean isExtensible() {
        return true;
    }
}
