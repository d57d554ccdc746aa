/*
 * Tracks the members docked in a carrier and the dock's size in modules. Capacity and load are
 * computed on each call, so the summary always reads current figures. Members get in only through
 * canDock. add, remove and removeAll tell the container, while destroy releases everyone and shuts
 * the dock for good.
 */
package diaspora.solar.object.fleet.member;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A dock of 20 volume units per dock module. Members dock while their volume fits in what is
 * free; shrinking the dock does not eject members already docked. The container is told of every
 * change.
 */
public class LightweightDockModel implements DockModel {

    /**
     * For example, 5 modules hold 100 volume units.
     */
    public final static long CAPACITY_PER_MODULE = 20L;

    private final LightweightDockContainer container;

    /**
     * Copy-on-write, so every loop sees a snapshot and destroy can remove members while it
     * iterates.
     */
    private final List<FleetMember> docked = new CopyOnWriteArrayList<FleetMember>();

    private long modules;

    private boolean destroyed = false;

    private final DockSummary summary = new DockSummary() {

        public long getDockLoad() {
            return getLoad();
        }

        public long getDockCapacity() {
            return LightweightDockModel.this.getDockCapacity();
        }
    };

    public LightweightDockModel(LightweightDockContainer container, long modules) {
        this.container = container;
        this.modules = modules;
    }

    public void setModules(long modules) {
        this.modules = modules;
    }

    public void apply(DockAction action) {
        for (FleetMember entity : docked) {
            action.act(entity);
        }
    }

    public void add(FleetMember entity) throws DockOverflowException {
        if (!canDock(entity)) {
            throw new DockOverflowException("cannot dock " + entity.getName());
        }
        docked.add(entity);
        container.fireDockContentsChanged();
    }

    /**
     * Only a member that is not the carrier, not already docked here and not destroyed, and that
     * fits.
     */
    public boolean canDock(FleetMember entity) {
        // The carrier check compares identities, so a carrier that is itself a member cannot dock
        // in itself.
        return !destroyed && entity != container && !docked.contains(entity) && !entity.isDestroyed()
            && entity.getVolume() <= getAvailableCapacity();
    }

    public void remove(FleetMember entity) {
        if (docked.remove(entity)) {
            container.fireDockContentsChanged();
        }
    }

    public void removeAll() {
        // An empty dock fires nothing.
        if (!docked.isEmpty()) {
            docked.clear();
            container.fireDockContentsChanged();
        }
    }

    /**
     * Docked members are released and nothing docks again.
     */
    public void destroy() {
        destroyed = true;
        for (FleetMember entity : docked) {
            // Each member leaves the list before its undock call; destroy fires no change event.
            docked.remove(entity);
            entity.undock();
        }
        modules = 0l;
    }

    public long getAvailableCapacity() {
        // Clamped, so a shrunken dock reads 0: 3 modules (60 units) holding 80 give 0, not -20.
        return Math.max(0l, getDockCapacity() - getLoad());
    }

    public long getDockCapacity() {
        return modules * CAPACITY_PER_MODULE;
    }

    public long getLoad() {
        long load = 0l;
        for (FleetMember entity : docked) {
            load += entity.getVolume();
        }
        return load;
    }

    public DockSummary getSummary() {
        return summary;
    }
}
