/*
 * Term whose evaluation yields an OrbitableValue, on top of the shared Term contract.
 */
package diaspora.agent.term;

public interface OrbitableTerm extends Term {

	public OrbitableValue evaluate();
}
