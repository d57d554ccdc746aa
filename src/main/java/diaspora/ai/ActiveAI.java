/*
 * Completion flag of one running AI: AIManager creates it, the AI clears it through end(), and
 * isActive reports it.
 */
package diaspora.ai;

/**
 * The handle of a running AI, stored on the fleet it controls. A fleet whose handle is null is
 * free for a new AI.
 */
public final class ActiveAI {

	private final AI ai;
	/**
	 * Marked volatile, so isActive on one thread sees an end() made on another.
	 */
	private volatile boolean active = true;

	ActiveAI(AI ai) {
		this.ai = ai;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Called by the AI when it is done; later calls do nothing.
	 */
	public void end() {
		active = false;
	}

	@Override
	public String toString() {
		return "ActiveAI [" + ai + (active ? "" : ", ended") + "]";
	}

}
