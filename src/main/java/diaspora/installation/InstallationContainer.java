/*
 * The outside world of an installation. Installation keeps the one passed to init and calls
 * installationUpdated after every modulesChanged. The other getters reach the carrying member's
 * fleet, faction, system, freight store and resource zones.
 */
package diaspora.installation;

import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.Collection;

/**
 * What an installation is built into: the fleet member that carries it, and through that member
 * its fleet, faction, system, freight store and the resource zones it can work.
 */
public interface InstallationContainer {

    /**
     * Tells which of the two zone getters below applies.
     */
    boolean isMobile();

    /**
     * The zones a mobile container can reach; null when there are none.
     */
    Collection<ResourceZone> getResourceZones();

    /**
     * The single zone a stationary container works; null when there is none.
     */
    ResourceZone getResourceZone();

    ResourceZone getResourceZone(FreightType type);

    Fleet getFleet();

    FleetMember getFleetMember();

    Faction getFaction();

    SolarModel getSolarModel();

    FreightStore getFreightStore();

    /**
     * Built or allocated modules of the installation have changed.
     */
    void installationUpdated(Installation installation);
}
