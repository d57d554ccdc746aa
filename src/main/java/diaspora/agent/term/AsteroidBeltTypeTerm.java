/*
 * Term whose evaluation yields a ResourceBeltType, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.solar.ResourceBeltType;

public interface AsteroidBeltTypeTerm extends Term {

	public ResourceBeltType evaluate();
}
