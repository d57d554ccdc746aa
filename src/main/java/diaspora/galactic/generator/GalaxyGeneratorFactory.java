/*
 * Maps a key's generator version to a generator and runs each request on one shared daemon worker.
 * Requests are queued and finish in the order they were made.
 */
package diaspora.galactic.generator;

import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.GalaxyFrame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Starts the generation of a cluster for a frame. The frame's initGeneration runs at once on the
 * caller's thread; the generation itself runs on a worker, one request after another, and hands
 * the result to the frame's generatedCluster unless it was cancelled.
 */
public class GalaxyGeneratorFactory {
	/**
	 * One thread runs requests strictly in turn; as a daemon thread, it does not keep the JVM
	 * alive on exit.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Cluster generator");
			thread.setDaemon(true);
			return thread;
		}
	});

	private GalaxyGeneratorFactory() {
	}

	public static void getInitialConfiguration(GalaxyFrame frame, GalaxyGeneratorKey key) {
		getInitialConfiguration(frame, key, null);
	}

	/**
	 * @param saveData the saved state to re-apply once the cluster exists, or null for a new game
	 */
	public static void getInitialConfiguration(final GalaxyFrame frame, final GalaxyGeneratorKey key, final GalacticModelSaveData saveData) {
		// Resolved before initGeneration, so an unknown version throws on the caller's thread and
		// the frame hears nothing.
		final GalaxyGenerator generator = getGenerator(key.getVersion());

		frame.initGeneration(key);

		executor.execute(new Runnable() {
			public void run() {
				GalaxyInitialConfiguration configuration = generator.getInitialConfiguration(key, frame);

				// A null configuration means the frame cancelled through generationProgress, and
				// nothing is delivered.
				if(configuration != null)
					frame.generatedCluster(key, configuration, saveData);
			}
		});
	}

	/**
	 * Version 1 is the only one known; any other version throws.
	 */
	private static GalaxyGenerator getGenerator(int version) {
		switch(version) {
		case 1:
			return new GalaxyGenerator1();
		default:
			throw new IllegalArgumentException("Unknown cluster generator version " + version);
		}
	}
}
