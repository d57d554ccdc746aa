/*
 * Fixed figures the Roamer controller reads, with the group's starting knowledge and settlement;
 * each value applies to every Roamer company.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Roamer mining companies: skilled extractors with light arms and no standing defence fleets.
 */
public final class RoamerGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Set once at class initialisation. 1.5 is below only the Involved's 2.0, and every Roamer
		// faction shares this object.
		factionKnowledge.set(Proficiency.ExtractionYield, 1.5);
	}

	/**
	 * 0 and 1 are the weakest skills of the four groups, passed to SkillModel as targetting then
	 * evasion.
	 */
	public static final int TARGETTING_SKILL = 0;
	public static final int EVASION_SKILL = 1;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 1;
	public static final int BASE_WEAPON_POINTS = 20;

	public static final int ASSAULT_FLEET_MAX_SIZE = 4;
	public static final int DEFENCE_FLEET_MAX_SIZE = 4;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 32;
	public static final long DEFENCE_TICK_DAYS = 32;

	/**
	 * Zero defence fleets are wanted, although the defence period is 32 days rather than the 0
	 * that would switch that tick off.
	 */
	public static final int DEFENCE_FLEETS = 0;

	public static final String ASSAULT_FLEET_NAME = "Company Raiders";
	public static final String DEFENCE_FLEET_NAME = "Company Escort";

	/**
	 * Four mining companies, each with one station in the neutral zone.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Kessler Mining Company", "Outer Drift Prospectors",
					"Halvard Salvage", "Brightwater Consortium" }, Government.Plutocracy,
			0.85, 1.0, 1, 300, "Company", 30, 15, 16, 2, 1, 0, 0);

	private RoamerGroupStaticData() {
	}

}
