/*
 * Holds two counters under the instance lock. The acquire methods draw them down, rearm refills
 * them, and the setters replace them outright, as inflate does when it copies stocks.
 */
package diaspora.solar.object.fleet.member;

import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The mirror fields and ablative armour a member carries. Using them draws down the stock;
 * rearming tops it up from a freight store, one unit of MUNITIONS_MIRROR_FIELD or
 * MUNITIONS_ABLATIVE_ARMOUR per item.
 */
public class MunitionSupply implements MunitionModel {

    /**
     * Built once and shared by every supply as fixed one-item manifests.
     */
    private final static List<ManifestItem> MIRROR_FIELD =
        Collections.singletonList(new ManifestItem(FreightType.MUNITIONS_MIRROR_FIELD, 1));

    private final static List<ManifestItem> ABLATIVE_ARMOUR =
        Collections.singletonList(new ManifestItem(FreightType.MUNITIONS_ABLATIVE_ARMOUR, 1));

    private long mirrorFields;

    private long ablativeArmour;

    public synchronized boolean acquireMirrorField(int count) {
        // All or nothing: with 3 in stock, a request for 5 fails and leaves 3. Because the method
        // is synchronized, two callers cannot both take the last units.
        if (mirrorFields < count) {
            return false;
        }
        mirrorFields -= count;
        return true;
    }

    public synchronized boolean acquireAblativeArmour(int count) {
        if (ablativeArmour < count) {
            return false;
        }
        ablativeArmour -= count;
        return true;
    }

    public synchronized long getMirrorFields() {
        return mirrorFields;
    }

    public synchronized void setMirrorFields(long mirrorFields) {
        this.mirrorFields = mirrorFields;
    }

    public synchronized long getAblativeArmour() {
        return ablativeArmour;
    }

    public synchronized void setAblativeArmour(long ablativeArmour) {
        this.ablativeArmour = ablativeArmour;
    }

    /**
     * Fills both stocks up to capacity from the store, as far as it holds them.
     */
    public synchronized void rearm(FreightStore store, long capacity) {
        // A null store leaves both stocks as they are.
        if (store == null) {
            return;
        }
        // Asks only for the shortfall and adds whatever the store hands over: capacity 10, stock 4
        // and a store giving 3 leave 7. A stock already above capacity is not trimmed.
        if (mirrorFields < capacity) {
            mirrorFields += store.acquire(MIRROR_FIELD, new LinkedList<>(), capacity - mirrorFields, new LinkedList<>());
        }
        if (ablativeArmour < capacity) {
            ablativeArmour += store.acquire(ABLATIVE_ARMOUR, new LinkedList<>(), capacity - ablativeArmour, new LinkedList<>());
        }
    }
}
