/*
 * Hull model for ships. FleetMemberHullModel does all the work; this class only answers that the
 * hull is mobile and not extensible. Its constructor requires a MobileHullDesign, so a static
 * design cannot be passed in.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;

/**
 * The hull of a ship.
 */
public class MobileFleetMemberHullModel extends FleetMemberHullModel {

    public MobileFleetMemberHullModel(MobileHullDesign design, String typeClass, Installation installation,
        MountingList mountings, MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
        super(design, typeClass, installation, mountings, munitionSupply, attributeModel, skillModel);
    }

    @Override
    public boolean isMobile() {
        return true;
    }

    @Override
    public boolean isExtensible() {
        return false;
    }
}
