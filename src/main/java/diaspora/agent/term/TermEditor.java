/*
 * Read-write access to one term slot, together with the type any term put there must have.
 */
package diaspora.agent.term;

/**
 * Gives an editor access to one slot holding a term of a given type.
 */
public interface TermEditor {

	public void set(Term term);

	public TermType getType();

	public Term get();
}
