/*
 * Starts a headless game, places the human starting fleets in orbit around the starter system's
 * primary star, and starts the game's clock and task manager. The test then follows the colony
 * base held by the third starting fleet. It checks that its factories start half built and are
 * finished within twenty game days, that its shipyard lays down a bare hull that is equipped
 * within twenty more days, and that a design as large as the shipyard's capacity is refused.
 */
package diaspora.installation;

import static diaspora.installation.BaseInGameTime.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.game.GameState;
import diaspora.game.HeadlessGame;
import diaspora.game.InitialFleetSize;
import diaspora.hardpoint.MountingList;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColonyBaseTest {

  @Test
  void theColonyBaseGrowsItsFactoriesAndItsShipyardLaysDownTheDesignsItIsGiven() throws Exception {
    HeadlessGame game = new HeadlessGame() {};
    List<Fleet> fleets = HumanGroupStaticData.generateStartingFleets(game.context, InitialFleetSize.Scant);
    // The first solar model marked as a starter system is used as home; get throws if none is
    // found.
    SolarModel home = game.model.getSolarModelsByUID().values().stream().filter(SolarModel::isStarterSystem)
        .findFirst().get();
    OrbitableStar star = home.getPrimaryStar();
    for (Fleet fleet : fleets) {
      home.addSolarObject(fleet);
      // Each fleet orbits the star using the star's own orbital period and radius.
      fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(star, 0,
          star.getOrbitalConfiguration().getOrbitalPeriod(), star.getOrbitalConfiguration().getOrbitalRadius(), 0));
    }
    // Order matters: the game is made active and the tasks resumed before the clock is released to
    // move.
    game.context.getGameStatusManager().setGameState(GameState.ACTIVE);
    game.context.getTaskManager().resume();
    game.clock.release();

    // Index 2 assumes generateStartingFleets returns the colony base's fleet third, with the base
    // as its first member.
    Installation base = ((DefaultFleetMember) fleets.get(2).getConstituents().get(0)).getInstallation();
    EnumSet<FactoryType> types = EnumSet.noneOf(FactoryType.class);
    for (Factory factory : base.getIndustrialModel().getFactories()) {
      types.add(factory.getFactoryType());
      // Integer division: a factory with 7 specified modules must start with 3 built.
      assertEquals(factory.getSpecifiedModules() / 2, factory.getModules(),
          "extending the base takes no built modules from a factory");
    }
    // The base has a factory of every type except Extraction.
    assertEquals(EnumSet.complementOf(EnumSet.of(FactoryType.Extraction)), types);
    for (int day = 1; day <= 20; day++) {
      // Advances one day per step, so each day's growth runs at its own time.
      game.runUntil(day * DAY);
    }
    // After twenty days every specified factory module of the base has been built.
    assertEquals(base.getIndustrialModel().getSpecifiedModules(), base.getIndustrialModel().getModules());

    MobileHullDesign warship = game.player.getShipDesigns().iterator().next();
    // build returns the new fleet at once; it is placed in the base's system and owned by the
    // player.
    Fleet built = base.getShipyardModel().build(warship);
    Installation hull = ((DefaultFleetMember) built.getConstituents().get(0)).getInstallation();
    assertSame(home, built.getSolarModel());
    assertSame(game.player, built.getFaction());
    assertEquals(0, hull.getEquipmentBayModel().getModules(), "the hull is laid down bare");
    for (int day = 21; day <= 40; day++) {
      game.runUntil(day * DAY);
    }
    // The hull's equipment bay is complete twenty days after being laid down.
    assertEquals(hull.getEquipmentBayModel().getSpecifiedModules(), hull.getEquipmentBayModel().getModules());

    long tooLarge = base.getShipyardModel().getShipyardCapacity();
    // A design whose first size figure equals the shipyard capacity gets null, so the capacity
    // itself is already too large.
    assertNull(base.getShipyardModel().build(new MobileHullDesign("Ark", "Ark", new InstallationDesign(tooLarge, 0, 0, 0,
        0, 0, Collections.<EquipmentDesign>emptyList(), Collections.<FactoryDesign>emptyList()), new MountingList(),
        new AttributeModel(0, 0, 0, 0, 0, 0))), "a design larger than the shipyard is refused");
  }
}
