/*
 * Fixed figures for the League of Free Systems, shared by all its factions and read by
 * FederationClassicFactionController. They mirror the Empire's with the sides swapped: defence
 * fleets of 12 and defence ticks every 16 days, assault fleets of 10 and assault ticks every 24.
 */
package diaspora.storyline.classic.factions.federation;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The League of Free Systems: advanced and well defended, slow to go to war.
 */
public final class FederationGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// The same 1.4 yield as the Empire, set once at class load.
		factionKnowledge.set(Proficiency.ExtractionYield, 1.4);
	}

	public static final int TARGETTING_SKILL = 3;
	/**
	 * One point more evasion than the Empire; targetting is equal at 3.
	 */
	public static final int EVASION_SKILL = 3;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 3;
	public static final int BASE_WEAPON_POINTS = 40;

	public static final int ASSAULT_FLEET_MAX_SIZE = 10;
	public static final int DEFENCE_FLEET_MAX_SIZE = 12;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 24;
	public static final long DEFENCE_TICK_DAYS = 16;

	public static final int DEFENCE_FLEETS = 2;

	public static final String ASSAULT_FLEET_NAME = "League Task Force";
	public static final String DEFENCE_FLEET_NAME = "League Defence Squadron";

	/**
	 * The League holds three systems in the middle of the cluster.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "League of Free Systems" }, Government.Federation,
			0.3, 0.7, 3, 600, "League", 60, 25, 20, 3, 4, 1, 0);

	private FederationGroupStaticData() {
	}

}
