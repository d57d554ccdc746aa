/*
 * Fixed figures for the Abandoned group, in the same shape as the other groups' static data
 * classes: default knowledge, crew skills, base armament, fleet sizes, tick periods, fleet names
 * and a settlement. Every field is static, so all factions of the group share them. Both ticks are
 * zero and no defence fleets are wanted, so these figures give the group no fleet activity of its
 * own.
 */
package diaspora.storyline.classic.factions.abandoned;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Abandoned: derelict vessels and stations that neither attack nor defend.
 */
public final class AbandonedGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Runs once when the class loads, after the field above is built; the Abandoned get half
		// the Human yield of 1.0.
		factionKnowledge.set(Proficiency.ExtractionYield, 0.5);
	}

	public static final int TARGETTING_SKILL = 0;
	public static final int EVASION_SKILL = 0;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 1;
	public static final int BASE_WEAPON_POINTS = 10;

	public static final int ASSAULT_FLEET_MAX_SIZE = 4;
	public static final int DEFENCE_FLEET_MAX_SIZE = 4;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 0;
	public static final long DEFENCE_TICK_DAYS = 0;

	public static final int DEFENCE_FLEETS = 0;

	public static final String ASSAULT_FLEET_NAME = "Derelict Drift";
	public static final String DEFENCE_FLEET_NAME = "Derelict Cluster";

	/**
	 * Derelict stations and vessels in three systems anywhere in the cluster.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Abandoned" }, Government.Anarchy,
			0.0, 1.0, 3, 300, "Derelict", 40, 20, 16, 2, 0, 0, 0);

	/**
	 * No instances; the class only holds constants.
	 */
	private AbandonedGroupStaticData() {
	}

}
