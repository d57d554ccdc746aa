/*
 * Registry of alliances by UID that also founds new ones. createNewAlliance takes the next free
 * UID from the founded counter and derives the name and colour from the same index. On load the
 * second constructor takes the saved alliances and resumes counting from their number; recover
 * then prunes the alliances no faction joined. All access goes through the manager's monitor.
 */
package diaspora.alliance;

import diaspora.color.GeneralColours;
import diaspora.faction.NameUtil;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the alliances of the game by UID, and founds new ones with a name and colour of their
 * own.
 */
public class AllianceManager {
	private static final String UID_PREFIX = "alliance-";

	private static final String[] NAMES = { "Concord", "Accord", "Compact", "Covenant", "Entente", "League", "Coalition", "Union", "Pact", "Confederacy" };

	private static final Color[] COLOURS = { new Color(255, 215, 0), new Color(0, 200, 255), new Color(255, 105, 180), new Color(127, 255, 0), new Color(255, 140, 0), new Color(186, 85, 211), new Color(64, 224, 208), new Color(220, 20, 60) };

	/**
	 * A TreeMap on strings, so getAlliances lists "alliance-10" before "alliance-2".
	 */
	private final Map<String, Alliance> alliances = new TreeMap<String, Alliance>();
	private int founded;

	public AllianceManager() {
	}

	public AllianceManager(Collection<Alliance> alliances) {
		for (Alliance alliance : alliances) {
			this.alliances.put(alliance.getUID(), alliance);
		}
		// Counting resumes at the number loaded. If a loaded UID already uses that number, the
		// loop in createNewAlliance skips past it.
		this.founded = this.alliances.size();
	}

	/**
	 * Founds an alliance with no members yet. The name is "The <word> of the Cluster", the word
	 * taken in turn and numbered once every word has been used.
	 */
	public synchronized Alliance createNewAlliance() {
		String uid;
		do {
			uid = UID_PREFIX + founded;
			founded++;
		}
		while (alliances.containsKey(uid));

		// index is the number just used in the UID. Names cycle every 10 and colours every 8.
		// Index 0 gives "The Concord of the Cluster" with the first colour. Index 10 gives Concord
		// again, followed by toRomanNumerals(2), and uses the third colour.
		final int index = founded - 1;
		String name = "The " + NAMES[index % NAMES.length] + " of the Cluster";
		if (index >= NAMES.length) {
			name += " " + NameUtil.toRomanNumerals(index / NAMES.length + 1);
		}
		final Alliance alliance = new Alliance(uid, name, new GeneralColours(COLOURS[index % COLOURS.length]));
		alliances.put(uid, alliance);
		return alliance;
	}

	public synchronized Alliance getAllianceByUID(String uid) {
		return alliances.get(uid);
	}

	public synchronized Collection<Alliance> getAlliances() {
		return new ArrayList<Alliance>(alliances.values());
	}

	/**
	 * Runs after the factions have joined their alliances on load, and drops alliances left with
	 * no members. The dialog may be null.
	 */
	public synchronized void recover(RecoveryYellowPages yellowPages, GeneralProgressDialog dialog) {
		if (dialog != null) {
			dialog.appendProgressText("Recovering alliances...\n");
		}
		final Iterator<Alliance> iterator = alliances.values().iterator();
		while (iterator.hasNext()) {
			// Because this tests membership, it has to run after the factions have joined; if it
			// ran earlier, it would remove every alliance.
			if (iterator.next().getMembers().isEmpty()) {
				iterator.remove();
			}
		}
	}
}
