/*
 * Fixed figures the Privateer controller reads, with the group's starting knowledge and
 * settlement.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Privateers: poor extractors but practised raiders who strike often and keep no defence
 * fleets.
 */
public final class PrivateerGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Set once at class initialisation. 0.8 is below the Outcasts' 1.0, the Roamers' 1.5 and
		// the Involved's 2.0, and every Privateer faction shares this object.
		factionKnowledge.set(Proficiency.ExtractionYield, 0.8);
	}

	public static final int TARGETTING_SKILL = 2;
	public static final int EVASION_SKILL = 2;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 2;
	public static final int BASE_WEAPON_POINTS = 20;

	/**
	 * Assault fleets are capped at 6; with an 8-day assault period of 134,217,728 millans, these
	 * raiders strike most often of the four groups.
	 */
	public static final int ASSAULT_FLEET_MAX_SIZE = 6;
	public static final int DEFENCE_FLEET_MAX_SIZE = 4;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 8;
	/**
	 * 0 switches the defence tick off; together with DEFENCE_FLEETS at 0 below, the group keeps no
	 * standing defence fleets.
	 */
	public static final long DEFENCE_TICK_DAYS = 0;

	public static final int DEFENCE_FLEETS = 0;

	public static final String ASSAULT_FLEET_NAME = "Marauder Raid";
	public static final String DEFENCE_FLEET_NAME = "Marauder Pack";

	/**
	 * Three hidden bases in the neutral zone, one of them with the raiders.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Privateers" }, Government.Anarchy,
			0.85, 1.0, 3, 300, "Marauder", 40, 30, 16, 1, 4, 1, 1);

	private PrivateerGroupStaticData() {
	}

}
