/*
 * Checks that changing the build rate through the settings manager reaches the storyline and
 * rescales a stored timer value. The test uses a bare context holding only one human player
 * faction.
 */
package diaspora.galactic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.faction.Group;
import diaspora.storyline.classic.ClassicStoryline;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The main window's job that runs without it: the settings the Game menu applies.
 */
class GameGalacticFrameTest {

	@Test
	void aNewBuildRateReachesTheStorylineAmongTheSettingsListeners() {
		ClassicStoryline storyline = new ClassicStoryline();
		DiasporaContext context = ClusterFixture.context(storyline, Arrays.asList(ClusterFixture.faction(storyline, Group.Human, true)));
		// init ties the storyline to this context before the settings change is made.
		storyline.init(context);
		// The neutral zone dissolves 1000 millans from now.
		storyline.putAIIntegerValue(4, 1000L);

		// Per the assertion, this call alone must update the stored value of the initialised
		// storyline, with no tick run.
		context.getSettingsManager().setBuildRate(3.0);

		// Rate 3 halves the time left against rate 1.
		assertEquals(500L, storyline.getAIIntegerValue(4, 0L));
	}
}
