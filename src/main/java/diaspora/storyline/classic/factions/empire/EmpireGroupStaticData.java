/*
 * Fixed figures for the Second Colonial Empire, shared by all its factions and read by
 * EmpireClassicFactionController. Its assault side outweighs its defence: assault fleets of 12
 * against defence fleets of 10, and assault ticks every 16 days against defence ticks every 24.
 */
package diaspora.storyline.classic.factions.empire;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Second Colonial Empire: advanced, with an aggressive navy of large assault fleets.
 */
public final class EmpireGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// The same yield as the League, 1.4 times the Human 1.0, set once at class load.
		factionKnowledge.set(Proficiency.ExtractionYield, 1.4);
	}

	public static final int TARGETTING_SKILL = 3;
	public static final int EVASION_SKILL = 2;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 3;
	public static final int BASE_WEAPON_POINTS = 40;

	public static final int ASSAULT_FLEET_MAX_SIZE = 12;
	public static final int DEFENCE_FLEET_MAX_SIZE = 10;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 16;
	public static final long DEFENCE_TICK_DAYS = 24;

	/**
	 * Two defence fleets, as for the League; Humans and the interior states want one.
	 */
	public static final int DEFENCE_FLEETS = 2;

	public static final String ASSAULT_FLEET_NAME = "Imperial Strike Fleet";
	public static final String DEFENCE_FLEET_NAME = "Imperial Home Guard";

	/**
	 * The Empire holds three systems between the interior and the neutral zone.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Second Colonial Empire" }, Government.Autocracy,
			0.5, 0.85, 3, 600, "Imperial", 60, 30, 20, 3, 6, 2, 0);

	private EmpireGroupStaticData() {
	}

}
