package diaspora.agent.term.client;

import diaspora.agent.term.Term;

/**
 * Marks placeholders for the client a service binds its terms to.
 */
public interface ClientTerm extends Term {
}
