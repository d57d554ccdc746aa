/*
 * Term whose evaluation yields a SolarModel system, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.solar.SolarModel;

public interface SystemTerm extends Term {

	public SolarModel evaluate();
}
