/*
 * Creates each AI's handle, passes it to the AI's start, then returns it.
 */
package diaspora.ai;

/**
 * Starts AIs and hands out their handles.
 */
public class AIManager {

	public AIManager() {
	}

	/**
	 * Starts the AI and returns its handle, which the caller stores on the fleet.
	 */
	public ActiveAI addAI(AI ai) {
		// The handle is made before start so the AI can keep it.
		final ActiveAI activeAI = new ActiveAI(ai);
		ai.start(activeAI);
		return activeAI;
	}

}
