/*
 * Indexed access to argument terms, where each index from 0 to getNumberOfTerms() minus one has
 * its own expected TermType.
 */
package diaspora.agent.term;

/**
 * Something built from a fixed number of argument terms, each of a given type.
 */
public interface TermParameterized {

	public int getNumberOfTerms();

	public TermType getTermType(int index);

	public Term getTerm(int index);

	public void setTerm(int index, Term term);

	public Term[] getTerms();
}
