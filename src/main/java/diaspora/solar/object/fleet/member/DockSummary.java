/*
 * Read-only dock load and capacity, which the member panel shows as "load / capacity".
 */
package diaspora.solar.object.fleet.member;

public interface DockSummary {

    long getDockLoad();

    long getDockCapacity();
}
