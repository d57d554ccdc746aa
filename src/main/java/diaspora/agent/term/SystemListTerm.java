/*
 * Term whose evaluation yields a SystemList, on top of the shared Term contract.
 */
package diaspora.agent.term;

public interface SystemListTerm extends Term {

	public SystemList evaluate();
}
