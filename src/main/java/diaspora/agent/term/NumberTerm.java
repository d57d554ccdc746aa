/*
 * Term whose evaluation yields a boxed Double number, on top of the shared Term contract.
 */
package diaspora.agent.term;

public interface NumberTerm extends Term {
	
	public Double evaluate();
}
