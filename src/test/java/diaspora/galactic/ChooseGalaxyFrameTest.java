package diaspora.galactic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.galactic.generator.GalaxyGeneratorKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ChooseGalaxyFrameTest {

	@Test
	void steppingShowsAnEntryAgainByItsKeyAndOnlyOnePastTheEndMakesANewSeed() {
		List<GalaxyGeneratorKey> configurations = new ArrayList<GalaxyGeneratorKey>();
		Random random = new Random(7L);

		GalaxyGeneratorKey first = ChooseGalaxyFrame.step(configurations, 0, random, 1024);
		GalaxyGeneratorKey second = ChooseGalaxyFrame.step(configurations, 1, random, 2048);

		assertEquals(2, configurations.size());
		assertNotEquals(first.getSeed(), second.getSeed());
		assertEquals(2048, second.getTotalSolarSystems());
		// Going back regenerates from the very key kept, so the same cluster shows again.
		assertSame(first, ChooseGalaxyFrame.step(configurations, 0, random, 2048));
		assertNull(ChooseGalaxyFrame.step(configurations, -1, random, 2048));
		assertNull(ChooseGalaxyFrame.step(configurations, 3, random, 2048));
		assertEquals(2, configurations.size());
	}
}
