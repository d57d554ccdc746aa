/*
 * Turns a shipyard section's built modules into a hull capacity, and in build creates a ship of a
 * chosen design as a new fleet spawned from the yard's own fleet. Capacity is built modules times
 * CAPACITY_PER_MODULE and the load is always zero, so the only check is the design's volume
 * against capacity. The whole build runs under the BigLock.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileFleetMemberHullModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionSupply;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The shipyard section: 20 units of hull volume per built module.
 */
public class InstallationShipyardModel extends InstallationModuleModel implements ShipyardSummary {

    public final static long CAPACITY_PER_MODULE = 20L;

    /**
     * Members are produced whole, never built up in a shipyard, so nothing occupies it.
     */
    public long getShipyardLoad() {
        return 0l;
    }

    public long getShipyardCapacity() {
        // Example: 15 built modules give 300; a section with none built fits no design of positive
        // volume.
        return getModules() * CAPACITY_PER_MODULE;
    }

    /**
     * Lays down a hull of the design, if it fits the shipyard, in a new fleet of the shipyard's
     * faction beside the shipyard's own fleet. The hull is there at once; its sections, equipment
     * and factories are built over game time as the design specifies.
     *
     * @return the new fleet, or null when the design is larger than the shipyard
     */
    public Fleet build(MobileHullDesign design) {
        ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            // With a zero load this compares against full capacity: a yard of 300 takes a design
            // of volume 300 but not 301.
            if (design.getVolume() > getShipyardCapacity() - getShipyardLoad()) {
                return null;
            }
            // Needs init to have set installation and context, and the container to have a fleet;
            // the new ship takes that fleet's faction.
            Fleet yard = installation.getInstallationContainer().getFleet();
            Faction faction = yard.getFaction();
            // Ship and fleet UIDs come from separate counters, and the ship's name is its design
            // type followed by the ship UID.
            long uid = context.getUIDManager().obtainShipUID();
            FleetMember ship = new DefaultFleetMember(uid, design.getType() + " " + uid, new MobileFleetMemberHullModel(
                design, design.getTypeClass(), design.getInstallationDesign().createInstallation(false),
                design.getMountings().copy(), new MunitionSupply(), design.getAttributeModel(), faction.createSkillModel()));
            Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), design.getType()));
            fleet.init(context);
            ship.setFleet(fleet);
            ship.init(context);
            fleet.spawnFrom(yard, faction);
            // Recover comes last, after the member has its fleet and spawnFrom has placed that
            // fleet beside the yard.
            ship.recover();
            return fleet;
        } finally {
            lock.unlock();
        }
    }
}
