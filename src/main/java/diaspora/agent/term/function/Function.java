/*
 * Named term whose value is computed from argument terms. setTerms replaces every argument in one
 * call, where setTerm replaces one by index.
 */
package diaspora.agent.term.function;

import diaspora.agent.term.Term;
import diaspora.agent.term.TermParameterized;

/**
 * A term computed from argument terms.
 */
public interface Function extends Term, TermParameterized {

	/**
	 * @return the name as shown in the editors
	 */
	public String getName();

	public void setTerms(Term[] terms);
}
