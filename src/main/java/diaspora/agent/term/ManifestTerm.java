/*
 * Term whose evaluation yields a freight Manifest, on top of the shared Term contract.
 */
package diaspora.agent.term;

import diaspora.freight.Manifest;

public interface ManifestTerm extends Term {

	public Manifest evaluate();
}
