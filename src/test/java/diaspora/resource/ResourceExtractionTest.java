/*
 * Checks that an extraction factory mining a resource zone past its allowed take lowers the zone's
 * extraction-rate modifier, and that a period of mining within the limit raises it again by 1%.
 * The base's fleet member is given the zone before the base starts. The test then reads the zone's
 * modifier and the base's store at quarter-day points that fall after cycle ends.
 */
package diaspora.resource;

import static diaspora.installation.BaseInGameTime.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.freight.FreightType;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.installation.BaseInGameTime;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ResourceExtractionTest {

  @Test
  void miningPastTheLegalLimitDepletesTheZoneAndLighterMiningLetsItRecover() throws Exception {
    // Abundance 1 allows 4 × 2,000 tons a 4-day period; 20M modules take about 5,600 tons a
    // half-day cycle.
    long modules = 20_000_000L;
    BaseInGameTime base = new BaseInGameTime(new InstallationDesign(modules + 2_000, 2_000, 0, 0, 0, 0,
        Collections.<EquipmentDesign>emptyList(),
        Collections.singletonList(new FactoryDesign(FactoryType.Extraction, modules, FreightType.RAW_METALS_FERROUS))), true);
    // A ferrous zone whose extracted freight carries its yield of 80, as the subtype check below
    // confirms.
    ResourceZone zone = new ResourceZone(new ResourceZoneInitialConfiguration("zone", ResourceType.METALS_FERROUS, 80, 1));
    base.member.setResourceZone(zone);
    base.context.getResourceZoneManager().recover(null);
    base.start();

    // A quarter day in, no cycle has ended, so nothing has been taken and the modifier is still 1.
    base.runTo(DAY / 4);
    assertEquals(1.0, zone.getExtractionRateModifier());
    // Two half-day cycles have ended by 1.25 days, about 2 × 5,600 = 11,200 tons, over the 8,000
    // allowed.
    base.runTo(DAY + DAY / 4);
    long extracted = base.store().getLoad(FreightType.RAW_METALS_FERROUS);
    assertTrue(extracted > 8_000, "two cycles extracted " + extracted);
    // The modifier falls to the square root of allowed over taken; for 11,200 tons that is
    // sqrt(8,000 / 11,200) ≈ 0.845.
    assertEquals(Math.sqrt(8_000d / extracted), zone.getExtractionRateModifier(), 1e-9, "the zone is depleted");
    assertEquals(new RawResourceFreightSubType(80), base.store().getContents().get(0).getSubType(), "at the zone's yield");

    Factory factory = base.installation.getIndustrialModel().getFactories().get(0);
    // A thousandth of the modules takes about 5.6 tons a cycle, far within the limit.
    factory.updateSpecifiedModules(20_000);
    // The 4-day period closing by this point still counts the two heavy cycles, so the zone
    // depletes again.
    base.runTo(4 * DAY + DAY / 4);
    double depleted = zone.getExtractionRateModifier();
    assertTrue(depleted < Math.sqrt(8_000d / extracted), "mining on past the limit depletes it further");
    // The next 4-day period holds only the light mining, so the modifier rises by 1%.
    base.runTo(8 * DAY + DAY / 4);
    assertEquals(depleted * 1.01, zone.getExtractionRateModifier(), 1e-9, "a period within the limit recovers 1%");
  }
}
