/*
 * Term whose evaluation yields a String, on top of the shared Term contract.
 */
package diaspora.agent.term;

public interface StringTerm extends Term {

	public String evaluate();
}
