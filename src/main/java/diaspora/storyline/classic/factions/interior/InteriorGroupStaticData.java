/*
 * Fixed figures for the interior states, shared by all four and read by
 * InteriorClassicFactionController. They sit between the Human baseline and the Empire: skills of
 * 1, two 30-point weapons per base mount, fleets of 8, both ticks every 24 days and one defence
 * fleet.
 */
package diaspora.storyline.classic.factions.interior;

import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The interior states: middling knowledge, small navies, names that follow their governments.
 */
public final class InteriorGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// 1.2 times the Human yield, set once at class load.
		factionKnowledge.set(Proficiency.ExtractionYield, 1.2);
	}

	public static final int TARGETTING_SKILL = 1;
	public static final int EVASION_SKILL = 1;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 2;
	public static final int BASE_WEAPON_POINTS = 30;

	public static final int ASSAULT_FLEET_MAX_SIZE = 8;
	public static final int DEFENCE_FLEET_MAX_SIZE = 8;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 24;
	public static final long DEFENCE_TICK_DAYS = 24;

	public static final int DEFENCE_FLEETS = 1;

	public static final String ASSAULT_FLEET_NAME = "Expeditionary Force";
	public static final String DEFENCE_FLEET_NAME = "Defence Force";

	/**
	 * Four states, each of one system inside the cluster, with governments at random.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Kepler", "Arcturus", "Procyon", "Vega" }, null,
			0.15, 0.75, 1, 400, "Interior", 40, 25, 16, 3, 3, 1, 0);

	/**
	 * No instances; only the constants are used.
	 */
	private InteriorGroupStaticData() {
	}

}
