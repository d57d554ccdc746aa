package diaspora.installation.research;

import diaspora.installation.Extendable;

/**
 * A research facility, built in modules.
 */
public interface Facility extends Extendable {
}
