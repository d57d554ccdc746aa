/*
 * Exposes a shipyard's capacity and load, which build compares with a design's volume.
 */
package diaspora.installation;

public interface ShipyardSummary {

    long getShipyardLoad();

    long getShipyardCapacity();
}
