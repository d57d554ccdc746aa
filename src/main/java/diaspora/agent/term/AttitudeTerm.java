/*
 * Term whose evaluation yields an Attitude, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.faction.Attitude;

public interface AttitudeTerm extends Term {

	public Attitude evaluate();
}
