/*
 * Contract for a carrier's dock: members are added, checked, removed and visited through
 * DockAction, and load and capacity are measured in volume.
 */
package diaspora.solar.object.fleet.member;

/**
 * The members docked with a carrier, measured in volume.
 */
public interface DockModel {

    /**
     * Something done to each docked member.
     */
    interface DockAction {
        void act(FleetMember entity);
    }

    void apply(DockAction action);

    /**
     * Throws DockOverflowException, instead of returning false, when the member cannot be taken.
     */
    void add(FleetMember entity) throws DockOverflowException;

    boolean canDock(FleetMember entity);

    void remove(FleetMember entity);

    void removeAll();

    void destroy();

    long getAvailableCapacity();

    long getDockCapacity();

    long getLoad();

    DockSummary getSummary();
}
