/*
 * getFactionName reads the faction's current name on every call and rebuilds it from that, so each
 * change of government replaces whatever noun the previous one left. getGovernmentNoun is also
 * used by GroupSettlement to end names when factions are settled.
 */
package diaspora.storyline.classic;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.Government;

/**
 * Names of classic-storyline factions. Where the name carries the government ("Kepler
 * Republic"), a new government swaps that word ("Kepler Oligarchy"). Groups whose names do not
 * follow their government, and names that do not end in a government word, keep their name.
 */
public class ClassicFactionNameFactory implements FactionNameFactory {

	private final Faction faction;
	private final boolean governmentInName;

	public ClassicFactionNameFactory(Faction faction, boolean governmentInName) {
		this.faction = faction;
		this.governmentInName = governmentInName;
	}

	@Override
	public String getFactionName(Government government) {
		final String name = faction.getName();
		if (!governmentInName) {
			return name;
		}
		// Suffixes are tried in declaration order with a leading space, so a name that is only the
		// noun, with nothing before it, does not match.
		for (Government existing : Government.values()) {
			final String suffix = " " + getGovernmentNoun(existing);
			if (name.endsWith(suffix)) {
				return name.substring(0, name.length() - suffix.length()) + " "
						+ getGovernmentNoun(government);
			}
		}
		return name;
	}

	/**
	 * The government as the last word of a state's name; the adjectives take "State".
	 */
	static String getGovernmentNoun(Government government) {
		switch (government) {
		case Socialist:
		case Communist:
			return government + " State";
		default:
			return government.toString();
		}
	}

}
