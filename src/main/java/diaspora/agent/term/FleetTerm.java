/*
 * Term whose evaluation yields a single Fleet, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.solar.object.fleet.Fleet;

public interface FleetTerm extends Term {

	public Fleet evaluate();
}
