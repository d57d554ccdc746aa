/*
 * Bundles what one generation run produced: the key it came from, the background path and the
 * ordered system list. The list is wrapped read-only, so callers cannot add or remove systems
 * through getSystems.
 */
package diaspora.galactic.generator;

import java.util.Collections;
import java.util.List;

/**
 * A generated cluster: its key, its background image and every system, the main systems first
 * and then the rogue ones.
 */
public class GalaxyInitialConfiguration {
	private final GalaxyGeneratorKey key;
	private final String background;
	private final List<SystemInitialConfiguration> systems;

	public GalaxyInitialConfiguration(GalaxyGeneratorKey key, String background, List<SystemInitialConfiguration> systems) {
		this.key = key;
		this.background = background;
		// The wrapper is a view rather than a copy, so whoever passes the list must not change it
		// afterwards; such changes would show through getSystems.
		this.systems = Collections.unmodifiableList(systems);
	}

	public GalaxyGeneratorKey getKey() {
		return key;
	}

	/**
	 * The class-path location of the image drawn behind the cluster.
	 */
	public String getBackground() {
		return background;
	}

	public List<SystemInitialConfiguration> getSystems() {
		return systems;
	}
}
