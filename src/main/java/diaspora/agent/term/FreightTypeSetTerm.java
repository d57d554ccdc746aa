/*
 * Term whose evaluation yields a FreightTypeSet, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.freight.FreightTypeSet;

public interface FreightTypeSetTerm extends Term {

	public FreightTypeSet evaluate();
}
