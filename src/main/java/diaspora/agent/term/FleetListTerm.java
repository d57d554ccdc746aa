/*
 * Term whose evaluation yields a FleetList, on top of the shared Term contract.
 */
package diaspora.agent.term;

public interface FleetListTerm extends Term {

	public FleetList evaluate();
}
