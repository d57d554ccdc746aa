/*
 * Term whose evaluation yields a fleet member Designation, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.solar.object.fleet.member.Designation;

public interface DesignationTerm extends Term {

	public Designation evaluate();
}
