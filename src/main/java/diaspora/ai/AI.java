package diaspora.ai;

/**
 * A behaviour that temporarily takes over a fleet, run through the AIManager.
 */
public interface AI {

	/**
	 * Called once by AIManager.addAI. The AI must not end itself from within this call, because
	 * the caller only stores the handle on the fleet after addAI returns; it should queue its first
	 * step instead.
	 */
	void start(ActiveAI activeAI);

}
