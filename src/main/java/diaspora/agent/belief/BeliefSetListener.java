/*
 * Callback interface a belief set uses to report its contents: one full image at registration,
 * then one call per added, updated or removed belief.
 */
package diaspora.agent.belief;

import java.util.ArrayList;

/**
 * Hears of changes to a belief set. Every belief passed is a copy.
 */
public interface BeliefSetListener {

	/**
	 * Sent on registration with the beliefs held at that moment.
	 */
	public void beliefImage(BeliefSet set, ArrayList<Belief> beliefs);

	public void beliefAdded(BeliefSet set, Belief belief);

	public void beliefUpdated(BeliefSet set, Belief belief);

	public void beliefRemoved(BeliefSet set, Belief belief);
}
