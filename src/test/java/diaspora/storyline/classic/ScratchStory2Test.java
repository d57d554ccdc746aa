package diaspora.storyline.classic;

import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.game.GameFactory;
import diaspora.game.InitialFleetSize;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import org.junit.jupiter.api.Test;

class ScratchStory2Test {
	@Test
	void run() throws Exception {
		ClassicStorylineTest.headless();
		final ClassicStorylineTest.Game game = new ClassicStorylineTest.Game();
		HumanGroupStaticData.generateStartingFleets(game.context, InitialFleetSize.Scant);
		GameFactory.initializeAIFactions(game.context, game.model, null, null);
		game.start();
		for (int half = 0; half <= 6; half++) {
			for (long d = 0; d < 128; d++) game.runUntil(half * (1L << 31) + d * (1L << 24) + 5);
			StringBuilder sb = new StringBuilder("t=" + half / 2.0 + "y stage=" + game.storyline.getConflictStage() + "\n");
			for (Faction f : game.context.getFactionManager().getFactions()) {
				int members = 0; long damage = 0; double threat = 0;
				StringBuilder fl = new StringBuilder();
				for (Fleet fleet : f.getFleets()) {
					members += fleet.getNumberOfMembers(); threat += fleet.getThreat();
					long dmg = 0; for (FleetMember m : fleet.getConstituents()) dmg += m.getDamage();
					fl.append(fleet.getAIIntegerValue(100, 0L)).append(':').append(fleet.getNumberOfMembers()).append(fleet.getAIIntegerValue(105) != null ? "T" : "")
						.append(f.isPlayerFaction() || fleet.getAIIntegerValue(100, 0L) == 0 ? "{" + fleet.getSparesDays() + "d dmg" + dmg + " " + (fleet.getTask() == null ? "-" : fleet.getTask().getClass().getSimpleName()) + " " + fleet.getSolarModel() + "}" : "").append(' ');
				}
				sb.append(String.format("  %-28s %-10s dead=%b fleets=%d members=%d threat=%.0f hostile=%d [%s]%n", f.getName(), f.getGroup(), f.isDestroyed(), f.getFleets().size(), members, threat, f.getHostileFactions().size(), fl));
			}
			System.out.print(sb);
		}
	}
}
