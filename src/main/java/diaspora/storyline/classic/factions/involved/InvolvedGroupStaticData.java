/*
 * Holds the fixed numbers the Involved controller reads: crew skills, base weapons, fleet caps,
 * tick periods, defence fleet count and fleet names, together with the group's starting knowledge
 * and settlement.
 */
package diaspora.storyline.classic.factions.involved;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Involved, who convene the Convocation of Major Factions: far ahead in knowledge, with
 * veteran crews and a navy built for defence.
 */
public final class InvolvedGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Runs once when the class is initialised, so the yield of 2.0 is in place before any code
		// reads factionKnowledge; every reader shares this one instance.
		factionKnowledge.set(Proficiency.ExtractionYield, 2.0);
	}

	public static final int TARGETTING_SKILL = 6;
	public static final int EVASION_SKILL = 6;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 4;
	public static final int BASE_WEAPON_POINTS = 60;

	public static final int ASSAULT_FLEET_MAX_SIZE = 12;
	public static final int DEFENCE_FLEET_MAX_SIZE = 16;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 32;
	/**
	 * 16 days make 268,435,456 millans, half the 32-day assault period, so two defence ticks come
	 * for each assault tick.
	 */
	public static final long DEFENCE_TICK_DAYS = 16;

	public static final int DEFENCE_FLEETS = 3;

	public static final String ASSAULT_FLEET_NAME = "Convocation Enforcers";
	public static final String DEFENCE_FLEET_NAME = "Convocation Wardens";

	/**
	 * The Involved hold two systems at the heart of the cluster.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Involved" }, Government.Meritocracy,
			0.0, 0.3, 2, 1000, "Involved", 80, 40, 24, 4, 2, 0, 0);

	private InvolvedGroupStaticData() {
	}

}
