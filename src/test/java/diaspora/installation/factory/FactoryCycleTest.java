/*
 * Checks that a base's factory takes its inputs from the base's freight store in whole batches
 * when a cycle starts, and adds the output only when that cycle ends. Each test builds a
 * one-factory base with base() and stocks the store before start(). It then moves game time with
 * runTo to points between cycle ends and reads the store's loads. The first test follows a
 * chemicals factory through two cycles, a wait for inputs and a restart; the second follows a
 * refinery whose output depends on each raw lot's yield.
 */
package diaspora.installation.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.installation.BaseInGameTime;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class FactoryCycleTest {

  /**
   * One factory cycle in game time is 2^23 = 8,388,608, half the 2^24 a day spans in the other
   * tests. So runTo(CYCLE / 2) stops mid-cycle and runTo(CYCLE + CYCLE / 2) stops just after the
   * first cycle's end.
   */
  private static final long CYCLE = 1L << 23;

  /**
   * A base whose design holds only this factory and no equipment; the first design figure rises
   * with the module count, as it does in the extraction test.
   */
  private static BaseInGameTime base(FactoryType type, long modules, FreightType specialization) {
    return new BaseInGameTime(new InstallationDesign(100 + modules, 100, 0, 0, 0, 0,
        Collections.<EquipmentDesign>emptyList(),
        Collections.singletonList(new FactoryDesign(type, modules, specialization))), true);
  }

  @Test
  void aCycleTurnsWholeBatchesOfItsInputsIntoItsOutputInTheStore() throws Exception {
    // Fertilizer: complexity 2, 6 out of 8 inorganic and 4 organic; 4 modules make 2 batches a cycle.
    BaseInGameTime base = base(FactoryType.Chemicals, 4, FreightType.CHEMICALS_FERTILIZER);
    FreightStore store = base.store();
    // 29 inorganic and 12 organic: three batches' worth, plus 5 spare inorganic.
    store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 3 * 8 + 5));
    store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 3 * 4));
    base.start();

    // Both of the first cycle's batches are taken when it starts, leaving 29 − 2 × 8 = 13
    // inorganic and 12 − 2 × 4 = 4 organic.
    base.runTo(CYCLE / 2);
    assertEquals(8 + 5, store.getLoad(FreightType.REFINED_COMPOUNDS_INORGANIC));
    assertEquals(4, store.getLoad(FreightType.REFINED_COMPOUNDS_ORGANIC));
    assertEquals(0, store.getLoad(FreightType.CHEMICALS_FERTILIZER), "the output comes when the cycle ends");

    // The 4 organic left are a single batch's worth, so the second cycle could fund only one batch
    // and took 8 of the 13 inorganic.
    base.runTo(CYCLE + CYCLE / 2);
    assertEquals(2 * 6, store.getLoad(FreightType.CHEMICALS_FERTILIZER));
    assertEquals(5, store.getLoad(FreightType.REFINED_COMPOUNDS_INORGANIC), "the next cycle took the last batch");
    assertEquals(0, store.getLoad(FreightType.REFINED_COMPOUNDS_ORGANIC));

    // The second cycle's single batch arrives at 2 × CYCLE, making 12 + 6 = 18. The 5 inorganic
    // and no organic cannot fund a third cycle.
    base.runTo(3 * CYCLE);
    assertEquals(3 * 6, store.getLoad(FreightType.CHEMICALS_FERTILIZER));
    Factory factory = base.installation.getIndustrialModel().getFactories().get(0);
    assertEquals("Waiting", factory.getTaskDescriptor().toString(), "short of inputs, the factory waits");

    // 5 + 3 = 8 inorganic and 4 organic make exactly one more batch.
    store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 3));
    store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 4));
    // Only one batch could start, so two more cycles add just 6.
    base.runTo(5 * CYCLE);
    assertEquals(4 * 6, store.getLoad(FreightType.CHEMICALS_FERTILIZER), "it resumes once they arrive");
  }

  @Test
  void aRefineryDeliversTheYieldOfItsRawInputsAndCarriesTheFraction() throws Exception {
    // 12 raw ferrous a batch, complexity 4: 4 modules refine one batch a cycle.
    BaseInGameTime base = base(FactoryType.Refinery, 4, FreightType.REFINED_METALS_FERROUS);
    FreightStore store = base.store();
    // Two 12-ton lots of raw ferrous with yields of 85 and 45 percent.
    store.addUpdate(new FreightItem(FreightType.RAW_METALS_FERROUS, new RawResourceFreightSubType(85), 12));
    store.addUpdate(new FreightItem(FreightType.RAW_METALS_FERROUS, new RawResourceFreightSubType(45), 12));
    base.start();

    // The first cycle refined the 85% lot, and only the whole 10 tons reach the store.
    base.runTo(CYCLE + CYCLE / 2);
    assertEquals(10, store.getLoad(FreightType.REFINED_METALS_FERROUS), "12 × 85% = 10.2 tons");
    // The second cycle refines the 45% lot: 0.2 + 5.4 = 5.6, so 5 more whole tons.
    base.runTo(3 * CYCLE);
    assertEquals(10 + 5, store.getLoad(FreightType.REFINED_METALS_FERROUS), "0.2 carried + 12 × 45% = 5.6 tons");
    assertEquals(0, store.getLoad(FreightType.RAW_METALS_FERROUS));
  }
}
