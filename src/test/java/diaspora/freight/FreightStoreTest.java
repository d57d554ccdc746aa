/*
 * Checks that a freight store enforces per-type limits and its overall capacity, and that the
 * Swing table view over the same store shows rows and a load bar that follow its contents.
 */
package diaspora.freight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FreightStoreTest {

  @Test
  void theStoreRefusesCargoPastATypeLimitOrItsCapacityAndReportsWhatItHolds() throws Exception {
    FreightStore store = new FreightStore(1000);
    FreightStoreContentsView view = new FreightStoreContentsView(store);
    FreightStoreLimits limits = new FreightStoreLimits("Seed");
    // The limit is set in basis points of capacity: 500 out of 10,000 of 1000 gives 50.
    limits.setBPLimit(FreightType.MUNITIONS_NOVA, 500);
    store.setLimits(limits);
    assertEquals(Long.valueOf(50), store.getLimit(FreightType.MUNITIONS_NOVA), "5% of the capacity");
    assertNull(store.getLimit(FreightType.PRODUCTS_PREFAB));

    // 80 are offered but only 50 fit under the limit; the returned number is the amount taken.
    assertEquals(50, store.addUpdate(new FreightItem(FreightType.MUNITIONS_NOVA, 80)));
    assertEquals(0, store.addUpdate(new FreightItem(FreightType.MUNITIONS_NOVA, 1)), "nothing past the limit");
    // 1000 - 50 = 950 is all the room left in the store.
    assertEquals(950, store.addUpdate(new FreightItem(FreightType.PRODUCTS_PREFAB, 2000)), "nor past the capacity");
    assertEquals(0, store.getAvailableCapacity(FreightType.PRODUCTS_PREFAB));
    // Passing false skips the limits, so 10 more munitions go in despite the store being full.
    assertEquals(10, store.addUpdate(new FreightItem(FreightType.MUNITIONS_NOVA, 10), false), "unconstrained, as loot");
    // 60 held against a limit of 50 leaves -10: available capacity can go negative.
    assertEquals(-10, store.getAvailableCapacity(FreightType.MUNITIONS_NOVA));
    assertEquals(1010, store.getLoad());
    // 1010 - 900 leaves 110: 60 munitions and 50 prefab.
    assertEquals(900, store.remove(FreightType.PRODUCTS_PREFAB, 900).get(0).getVolume());

    // The empty task on the event thread returns only after the view's queued updates have run.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(2, view.getRowCount());
    assertEquals(60L, view.getValueAt(0, 2));
    assertEquals(FreightClass.PRODUCTS, view.getValueAt(1, 1));
    assertEquals(50L, view.getValueAt(1, 2));
    // Worked: 110 / 1000 = 0.011, which is 110 ten-thousandths.
    assertEquals(1100, view.getLoadProgress().getValue(), "the load bar: 110 of 1000 in ten-thousandths");
  }
}
