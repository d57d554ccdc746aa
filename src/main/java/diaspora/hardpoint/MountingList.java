/*
 * Keeps a container's hardpoints and reports every change back to that container. Call init before
 * relying on it: until then it has no container, so add, destroy and healAll report nothing, and
 * receiveDamage has no context or volume and returns at once. recover only re-sends the update
 * notice. copy gives an uninitialised list, so its owner must call init on it.
 */
package diaspora.hardpoint;

import diaspora.DiasporaContext;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hardpoints of one container. Iteration works on a snapshot, so the list may change while
 * it is walked.
 */
public class MountingList implements Iterable<HardpointModel> {

    /**
     * Copy-on-write: every add or iterator works on its own array, so callers can walk the list
     * while mounts are added without a concurrent modification failure.
     */
    private final List<HardpointModel> hardpoints = new CopyOnWriteArrayList<HardpointModel>();

    private DiasporaContext context;

    private HardpointContainer container;

    public MountingList() {
        super();
    }

    /**
     * Must be called before changes are reported or damage can be received.
     */
    public void init(DiasporaContext context, HardpointContainer container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Tells the container its mounts are in place.
     */
    public void recover() {
        if (container != null) {
            container.fireMountsUpdated();
        }
    }

    public void add(HardpointModel hardpoint) {
        hardpoints.add(hardpoint);
        // Each add notifies the container, so adding several mounts sends several notices.
        fireMountsUpdated();
    }

    public int size() {
        return hardpoints.size();
    }

    public Iterator<HardpointModel> iterator() {
        return hardpoints.iterator();
    }

    /**
     * Volume of every fitted emplacement, whatever its status.
     */
    public long getSpecifiedVolume() {
        long volume = 0l;
        for (HardpointModel hpm : hardpoints) {
            if (hpm.getEmplacement() != null) {
                volume += hpm.getEmplacement().getVolume();
            }
        }
        return volume;
    }

    /**
     * A copy of every hardpoint with its status, not yet initialised for a container.
     */
    public MountingList copy() {
        // The copy is built by writing straight into its list, so no notice is sent and no
        // container is needed.
        MountingList copy = new MountingList();
        for (HardpointModel hpm : hardpoints) {
            // Each hardpoint is copied, so the copy's statuses change independently of this list.
            copy.hardpoints.add(hpm.copy());
        }
        return copy;
    }

    public void destroy() {
        for (HardpointModel hpm : hardpoints) {
            hpm.setStatus(HardpointStatus.Destroyed);
        }
        // Every mount, including empty and already destroyed ones, is set to destroyed, and the
        // notice is always sent.
        fireMountsUpdated();
    }

    /**
     * Damaged hardpoints are active again; destroyed ones stay destroyed.
     */
    public void healAll() {
        boolean changed = false;
        for (HardpointModel hpm : hardpoints) {
            if (hpm.getStatus() == HardpointStatus.Damaged) {
                hpm.setStatus(HardpointStatus.Active);
                changed = true;
            }
        }
        // Nothing is reported when no mount was damaged.
        if (changed) {
            fireMountsUpdated();
        }
    }

    /**
     * Each hardpoint is hit with the chance amount / container volume (certain at or above the
     * volume): an active one is damaged, a damaged one destroyed. 300 damage on 3000 volume hits
     * one hardpoint in ten.
     */
    public void receiveDamage(long amount) {
        if (amount <= 0 || container == null || context == null) {
            return;
        }
        long volume = container.getVolume();
        // A zero or negative container volume makes every hit certain. Otherwise the ratio is
        // capped at 1: 6000 damage on 3000 volume gives a chance of 1.
        double chance = volume <= 0 ? 1d : Math.min(1d, amount / (double) volume);
        Random r = context.getRandomizer();
        boolean changed = false;
        for (HardpointModel hpm : hardpoints) {
            // nextDouble lies in [0, 1), so a chance of 1 always hits. Destroyed mounts are
            // skipped before a random number is drawn, so they use up no draws.
            if (hpm.getStatus() == HardpointStatus.Destroyed || r.nextDouble() >= chance) {
                continue;
            }
            // An active mount becomes damaged and a damaged one destroyed, so each call moves a
            // mount at most one step.
            hpm.setStatus(hpm.getStatus() == HardpointStatus.Active ? HardpointStatus.Damaged : HardpointStatus.Destroyed);
            changed = true;
        }
        if (changed) {
            fireMountsUpdated();
        }
    }

    private void fireMountsUpdated() {
        if (container != null) {
            container.fireMountsUpdated();
        }
    }
}
