/*
 * Term whose evaluation yields a ResourceType, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.resource.ResourceType;

public interface MiningResourceTypeTerm extends Term {

	public ResourceType evaluate();
}
