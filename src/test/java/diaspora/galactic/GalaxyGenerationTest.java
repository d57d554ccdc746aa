/*
 * Checks that generating from a GalaxyGeneratorKey is repeatable. The same key must give the same
 * text description of the cluster, while a key with another seed gives a different one. With 512
 * asked, the test also checks the system count and the ordering of main systems before rogue ones
 * by their base-name prefix.
 */
package diaspora.galactic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.SystemInitialConfiguration;

import org.junit.jupiter.api.Test;

class GalaxyGenerationTest {

	@Test
	void theSameKeyGivesTheSameClusterAndAnotherSeedAnotherWithTheCountsAsked() throws ReflectiveOperationException {
		// The arguments are 1, seed 42 and 512 main systems.
		GalaxyInitialConfiguration cluster = ClusterFixture.generate(new GalaxyGeneratorKey(1, 42L, 512));

		// A load regenerates the cluster from its saved key, so a fresh key of the same values
		// must give every system, body and link again.
		assertEquals(describe(cluster), describe(ClusterFixture.generate(new GalaxyGeneratorKey(1, 42L, 512))));
		assertNotEquals(describe(cluster), describe(ClusterFixture.generate(new GalaxyGeneratorKey(1, 43L, 512))));

		// The main systems come first, then half as many rogue ones.
		assertEquals(768, cluster.getSystems().size());
		for (int i = 0; i < cluster.getSystems().size(); i++) {
			assertEquals(i < 512 ? "DGC" : "RGC", cluster.getSystems().get(i).getBaseName().substring(0, 3));
		}
	}

	private static String describe(GalaxyInitialConfiguration cluster) {
		// The description covers the background and each system's UID, name, position, starter
		// flag and stars. It also covers each planet's UID and satellite count and the target of
		// each arterial link, so two clusters match only if all of these match.
		StringBuilder text = new StringBuilder(cluster.getBackground());
		for (SystemInitialConfiguration system : cluster.getSystems()) {
			text.append(String.format("%n%s %s %d,%d %b", system.getUID(), system.getBaseName(), system.getX(), system.getY(), system.isStarterSystem()));
			for (StarInitialConfiguration star : system.getStars()) {
				// The radius is printed rounded to whole units, so differences smaller than that
				// do not show.
				text.append(String.format(" %s/%d/%.0f/%d", star.getStarType(), star.getSolarMass(), star.getSolarRadius(), star.getTemperature()));
			}
			for (PlanetInitialConfiguration planet : system.getPlanets()) {
				text.append(' ').append(planet.getUID()).append('/').append(planet.getSatellites().size());
			}
			for (LinkInitialConfiguration link : system.getArterialLinks()) {
				text.append(" >").append(link.getForeignUID());
			}
		}
		return text.toString();
	}
}
