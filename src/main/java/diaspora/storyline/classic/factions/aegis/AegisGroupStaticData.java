/*
 * Fixed figures for the Aegis, read by AegisClassicFactionController through its overrides and
 * shared by every Aegis faction. They are the highest of the groups shown: skills of 8, six
 * 80-point weapons per base mount and fleets of up to 16.
 */
package diaspora.storyline.classic.factions.aegis;

import diaspora.faction.Government;
import diaspora.storyline.classic.GroupSettlement;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * The Aegis: far advanced guardians with the best crews, who never attack but defend in strength.
 */
public final class AegisGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		// Twice the Human yield of 1.0, set once at class load.
		factionKnowledge.set(Proficiency.ExtractionYield, 2.0);
	}

	public static final int TARGETTING_SKILL = 8;
	public static final int EVASION_SKILL = 8;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 6;
	public static final int BASE_WEAPON_POINTS = 80;

	public static final int ASSAULT_FLEET_MAX_SIZE = 16;
	public static final int DEFENCE_FLEET_MAX_SIZE = 16;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 0;
	/**
	 * Only the defence tick runs, every eight days, against 16 for the League and 24 for the
	 * Empire.
	 */
	public static final long DEFENCE_TICK_DAYS = 8;

	public static final int DEFENCE_FLEETS = 4;

	public static final String ASSAULT_FLEET_NAME = "Aegis Sentinels";
	public static final String DEFENCE_FLEET_NAME = "Aegis Bulwark";

	/**
	 * The Aegis guard two systems near the centre and keep no assault fleet.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Aegis" }, Government.Theocracy,
			0.0, 0.35, 2, 1000, "Aegis", 80, 40, 24, 5, 0, 0, 0);

	private AegisGroupStaticData() {
	}

}
