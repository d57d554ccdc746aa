/*
 * Term whose evaluation yields a Faction, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.faction.Faction;

public interface FactionTerm extends Term {

	public Faction evaluate();
}
