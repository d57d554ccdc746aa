/*
 * Term whose evaluation yields one FreightType, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.freight.FreightType;

public interface FreightTypeTerm extends Term {

	public FreightType evaluate();
}
