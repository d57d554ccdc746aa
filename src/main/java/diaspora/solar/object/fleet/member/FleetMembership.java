/*
 * Keeps a member's fleet link in step with the fleets' constituent lists. setFleet moves the
 * member from the old fleet's list to the new one's, recoverFleet relinks during loading without
 * touching any old fleet, and destroy drops the member from its fleet's list but leaves the link
 * set.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

/**
 * Which fleet a member belongs to. Setting the fleet moves the member from the old fleet's
 * constituents to the new one's. A destroyed member leaves its fleet's constituents but still
 * answers the fleet it was in, so its faction can be read while it is being wrecked.
 */
public class FleetMembership {

    private final FleetMember member;

    private Fleet fleet;

    private DiasporaContext context;

    public FleetMembership(FleetMember member) {
        this.member = member;
    }

    public void init(DiasporaContext context) {
        this.context = context;
    }

    public Fleet getFleet() {
        return fleet;
    }

    public void setFleet(Fleet fleet) {
        // Reference equality: passing the current fleet, or null when the member already has none,
        // changes nothing.
        if (this.fleet == fleet) {
            return;
        }
        Fleet old = this.fleet;
        // The field changes before either fleet is touched, so the member already answers the new
        // fleet while both lists are updated.
        this.fleet = fleet;
        if (old != null) {
            old.removeConstituent(member);
        }
        if (fleet != null) {
            fleet.addConstituent(member);
        }
    }

    /**
     * Restores the link while a saved game is loaded, adding the member to the fleet's
     * constituents unless it is already there.
     */
    public void recoverFleet(Fleet fleet) {
        this.fleet = fleet;
        // The contains check keeps a relinked member from being listed twice.
        if (fleet != null && !fleet.getConstituents().contains(member)) {
            fleet.addConstituent(member);
        }
    }

    public void destroy() {
        if (fleet != null) {
            fleet.removeConstituent(member);
        }
    }
}
