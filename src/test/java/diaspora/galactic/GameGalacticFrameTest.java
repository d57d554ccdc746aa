package diaspora.galactic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.object.Volume;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.storyline.classic.ClassicStoryline;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * The main window's jobs that run without it: the View menu and its restore, the wizard's purge,
 * and the settings the Game menu applies.
 */
class GameGalacticFrameTest {

	@Test
	void theViewModeChosenIsKeptOnThePlayerFactionAndRestoredWithItsMenuItemChecked() {
		Faction player = ClusterFixture.faction(null, Group.Human, true);
		DiasporaContext context = ClusterFixture.context(null, Arrays.asList(player));
		GalacticCanvas canvas = new GalacticCanvas();

		GameGalacticFrame.createViewMenu(canvas, context).getItem(1).doClick();
		assertEquals(GalacticViewMode.Faction, canvas.getViewMode());
		assertEquals(2L, player.getAIIntegerValue(55, 0L));

		// A window opened on the same faction, as after a load, shows the kept mode.
		GalacticCanvas reopened = new GalacticCanvas();
		GameGalacticFrame.restoreViewMode(reopened, context);
		JMenu view = GameGalacticFrame.createViewMenu(reopened, context);
		assertEquals(GalacticViewMode.Faction, reopened.getViewMode());
		assertTrue(view.getItem(1).isSelected());
		assertFalse(view.getItem(0).isSelected());
	}

	@Test
	void thePurgeLeavesOnlyThePlayersFleetsInThePickedSystem() throws ReflectiveOperationException {
		Faction player = ClusterFixture.faction(null, Group.Human, true);
		Faction roamers = ClusterFixture.faction(null, Group.Roamer, false);
		DiasporaContext context = ClusterFixture.context(null, Arrays.asList(player, roamers));
		GalacticModel model = new GalacticModel();
		model.init(context, ClusterFixture.generate(new GalaxyGeneratorKey(1, 42L, 512)));
		Volume picked = model.getVolumes().get(0);
		Volume other = model.getVolumes().get(1);

		Fleet own = fleet(context, player, picked.getSolarModel());
		Fleet foreign = fleet(context, roamers, picked.getSolarModel());
		fleet(context, roamers, picked.getSolarModel());
		Fleet elsewhere = fleet(context, roamers, other.getSolarModel());

		GameGalacticFrame.PurgeForeignFleets purge = new GameGalacticFrame.PurgeForeignFleets();
		assertFalse(purge.isValidTarget(1, own));
		purge.act(null, 1, picked, null, context.getClock());

		assertEquals(Collections.singleton(own), picked.getSolarModel().getFleets());
		assertTrue(foreign.isDestroyed());
		assertFalse(elsewhere.isDestroyed());
	}

	@Test
	void aNewBuildRateReachesTheStorylineAmongTheSettingsListeners() {
		ClassicStoryline storyline = new ClassicStoryline();
		DiasporaContext context = ClusterFixture.context(storyline, Arrays.asList(ClusterFixture.faction(storyline, Group.Human, true)));
		storyline.init(context);
		// The neutral zone dissolves 1000 millans from now.
		storyline.putAIIntegerValue(4, 1000L);

		context.getSettingsManager().setBuildRate(3.0);

		// Rate 3 halves the time left against rate 1.
		assertEquals(500L, storyline.getAIIntegerValue(4, 0L));
	}

	private static Fleet fleet(DiasporaContext context, Faction faction, SolarModel solarModel) {
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "fleet"));
		fleet.init(context);
		fleet.setFaction(faction);
		solarModel.addSolarObject(fleet);
		return fleet;
	}
}
