/*
 * Fixed figures the Outcast controller reads, along with the group's starting knowledge and
 * settlement; changing a value here changes every Outcast faction.
 */
package diaspora.storyline.classic.factions.outcast;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Outcasts, expelled from the cluster: baseline knowledge, belligerent crews and frequent
 * assaults.
 */
public final class OutcastGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Set once at class initialisation. ExtractionYield 1.0 sits between the Privateers' 0.8
		// and the Roamers' 1.5, and every Outcast faction starts from this shared object.
		factionKnowledge.set(Proficiency.ExtractionYield, 1.0);
	}

	public static final int TARGETTING_SKILL = 2;
	public static final int EVASION_SKILL = 1;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 2;
	public static final int BASE_WEAPON_POINTS = 30;

	public static final int ASSAULT_FLEET_MAX_SIZE = 10;
	/**
	 * Defence fleets are capped at 6 against 10 for assaults, and DEFENCE_FLEETS asks for only one
	 * of them.
	 */
	public static final int DEFENCE_FLEET_MAX_SIZE = 6;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 12;
	/**
	 * 32 days give 536,870,912 millans, so exactly eight 12-day assault ticks fall in three
	 * defence periods.
	 */
	public static final long DEFENCE_TICK_DAYS = 32;

	public static final int DEFENCE_FLEETS = 1;

	public static final String ASSAULT_FLEET_NAME = "Warband";
	public static final String DEFENCE_FLEET_NAME = "Home Host";

	/**
	 * Three Outcast factions on the rim of the cluster proper, each of one system.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Drexen Hegemony", "Vorr Clans", "Sable Dominion" },
			Government.Dictatorship,
			0.7, 0.85, 1, 400, "Outcast", 40, 30, 16, 2, 4, 1, 2);

	private OutcastGroupStaticData() {
	}

}
