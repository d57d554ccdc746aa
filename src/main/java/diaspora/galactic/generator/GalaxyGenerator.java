package diaspora.galactic.generator;

import diaspora.galactic.GalaxyFrame;

/**
 * Builds the initial configuration of a cluster from a key. The same key must always give the
 * same cluster, because loading a game regenerates the cluster from its saved key.
 */
public interface GalaxyGenerator {
	/**
	 * Reports progress to the frame; returns null when the frame cancels the generation.
	 */
	public GalaxyInitialConfiguration getInitialConfiguration(GalaxyGeneratorKey key, GalaxyFrame frame);
}
