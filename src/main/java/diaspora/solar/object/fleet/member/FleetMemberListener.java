/*
 * Callbacks for a member changing fleet, hull model or equipment; DefaultFleetMember fires the
 * last two together after each installation update.
 */
package diaspora.solar.object.fleet.member;

import diaspora.solar.object.fleet.Fleet;

public interface FleetMemberListener {

    void fleetMemberFleetChanged(FleetMember member, Fleet fleet);

    /**
     * @param hullModel the member's new hull model, or null when the member has none.
     */
    void fleetMemberHullModelUpdated(FleetMember member, FleetMemberHullModel hullModel);

    void fleetMemberEquipmentUpdated(FleetMember member);
}
