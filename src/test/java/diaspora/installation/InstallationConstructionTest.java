/*
 * Builds a base with only a 100-module cargo bay, not yet built, and advances game time to check
 * daily construction. The test counts built modules half a day after each day boundary, checks the
 * fleet's hold capacity, then suspends and resumes construction.
 */
package diaspora.installation;

import static diaspora.installation.BaseInGameTime.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.FactoryDesign;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class InstallationConstructionTest {

  @Test
  void sectionsGrowDailyAtTheBuildRateAndHoldWhileSuspended() throws Exception {
    BaseInGameTime base = new BaseInGameTime(new InstallationDesign(100, 100, 0, 0, 0, 0,
        Collections.<EquipmentDesign>emptyList(), Collections.<FactoryDesign>emptyList()), false);
    InstallationModuleModel cargo = base.installation.getCargoBayModel();
    base.start();
    base.runTo(DAY / 2);
    assertEquals(100, cargo.getAllocatedModules(), "the built hull is shared out to the section");
    assertEquals(0, cargo.getModules());

    // A batch a day of 1 + 1.6 × modules^0.666 modules at build rate 1: 1, 2, 4, 6, 9, ...
    long[] expected = { 1, 3, 7, 13 };
    for (int day = 1; day <= expected.length; day++) {
      base.runTo(day * DAY + DAY / 2);
      assertEquals(expected[day - 1], cargo.getModules(), "after day " + day);
    }
    // 20 units of hold per built cargo module: 13 × 20 = 260.
    assertEquals(13 * 20, base.store().getCapacity(), "the fleet's hold follows the built cargo bay");

    cargo.updateConstructionSuspended(true);
    base.runTo(8 * DAY);
    assertEquals(13, cargo.getModules(), "nothing is built while suspended");

    cargo.updateConstructionSuspended(false);
    // One time unit before 8.5 days the batch has not landed, so it lands exactly at 8 × DAY + DAY
    // / 2.
    base.runTo(8 * DAY + DAY / 2 - 1);
    assertEquals(13, cargo.getModules());
    base.runTo(8 * DAY + DAY / 2);
    assertEquals(22, cargo.getModules(), "the batch under way resumes with the half day it still needed");
  }
}
