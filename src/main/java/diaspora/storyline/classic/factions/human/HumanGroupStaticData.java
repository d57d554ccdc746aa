/*
 * Fixed figures for the Human group, plus builders for the player's own ships: a random remnant of
 * the player's designs and the starting fleets. generateStartingFleets calls generateStartingFleet
 * three times, once with zero ships, which takes the base branch through addStartingBase, then
 * with transports and with warships. Each fleet built is given the player's faction, a bred
 * population, replenishments, spares and a freight load split evenly across freight types. All of
 * them draw UIDs from the context's UID manager, and the remnant also draws from the context's
 * randomizer, so every call changes shared game state.
 */
package diaspora.storyline.classic.factions.human;

import diaspora.storyline.classic.GroupSettlement;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.freight.FreightClass;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.game.InitialFleetSize;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Humans settled before the diaspora: baseline knowledge and crews, with an ordinary navy.
 */
public final class HumanGroupStaticData {

	/**
	 * The group's default knowledge, which its factions start from.
	 */
	public static final FactionKnowledge factionKnowledge =
			new FactionKnowledge();
	static {
		factionKnowledge.set(Proficiency.ExtractionYield, 1.0);
	}

	public static final int TARGETTING_SKILL = 0;
	public static final int EVASION_SKILL = 0;

	/**
	 * Each base mount carries this many weapons of this many points.
	 */
	public static final int BASE_WEAPON_COUNT = 2;
	public static final int BASE_WEAPON_POINTS = 20;

	public static final int ASSAULT_FLEET_MAX_SIZE = 8;
	public static final int DEFENCE_FLEET_MAX_SIZE = 8;

	/**
	 * Tick periods in days of 16,777,216 millans; 0 switches the tick off.
	 */
	public static final long ASSAULT_TICK_DAYS = 16;
	public static final long DEFENCE_TICK_DAYS = 32;

	public static final int DEFENCE_FLEETS = 1;

	public static final String ASSAULT_FLEET_NAME = "Colonial Strike Group";
	public static final String DEFENCE_FLEET_NAME = "Colonial Defence Group";

	/**
	 * Remnant ship names; the pool of sixteen is larger than any remnant can be.
	 */
	private static final String[] REMNANT_SHIP_NAMES = { "Perseverance",
			"Endurance", "Providence", "Steadfast", "Resolute", "Deliverance",
			"Covenant", "Fortitude", "Tenacity", "Exodus", "Haven", "Prospect",
			"Vigilant", "Constance", "Redemption", "Sanctuary" };

	/**
	 * A scattered part of the player's 7th fleet: two to six ships of the player's own designs,
	 * named, one in three military, not yet initialised and not in a fleet. Empty when the player
	 * has no ship designs.
	 */
	public static List<FleetMember> generateFleetRemnant(DiasporaContext context) {
		final List<FleetMember> ships = new ArrayList<FleetMember>();
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		// Copied into a list so that designs can be picked by index.
		final List<MobileHullDesign> designs =
				new ArrayList<MobileHullDesign>(playerFaction.getShipDesigns());
		// With no designs nothing can be built, so the empty list goes back.
		if (designs.isEmpty()) {
			return ships;
		}

		final Random random = context.getRandomizer();
		final List<String> names = new ArrayList<String>();
		Collections.addAll(names, REMNANT_SHIP_NAMES);
		// Shuffled with the context's randomizer, so names, counts and picks all come from the
		// game's own random stream.
		Collections.shuffle(names, random);

		// nextInt(5) gives 0 to 4, so the count is 2 to 6.
		final int count = 2 + random.nextInt(5);
		for (int i = 0; i < count; i++) {
			final MobileHullDesign design =
					designs.get(random.nextInt(designs.size()));
			final FleetMember ship =
					design.createLightweightFleetMember(context.getUIDManager()
							.obtainShipUID(), playerFaction.createSkillModel());
			// i stays below 6 and the list holds 16, so the modulo never wraps and each ship takes
			// the next shuffled name.
			ship.setName(names.get(i % names.size()));
			// One of the three values of nextInt(3) makes a warship, so on average one ship in
			// three is military.
			ship.setDesignation(random.nextInt(3) == 0 ? Designation.Military
					: Designation.Civilian);
			ships.add(ship);
		}
		return ships;
	}

	/**
	 * Two earlier human settlements, each of one system, with governments at random.
	 */
	public static final GroupSettlement settlement = new GroupSettlement(
			new String[] { "Hesperian", "Albion" }, null,
			0.35, 0.85, 1, 400, "Colonial", 40, 20, 16, 2, 3, 1, 0);

	/**
	 * The player's fleets at the start, larger with the chosen size: a civilian colony fleet of
	 * two transports and two more a size step, and a military escort of one warship and one more a
	 * step, both of the player's own designs (the warship first, the transport second), complete
	 * ships with a bred population, replenishments and spares, and full stores of products,
	 * supplies and munitions (the colony fleet's half full, for what its transports mine), and the
	 * colony's base in a fleet of its own, with an even share of all its factories work from. They
	 * belong to the player's faction but are in no system yet.
	 */
	public static List<Fleet> generateStartingFleets(DiasporaContext context,
			InitialFleetSize size) {
		final Faction playerFaction =
				context.getFactionManager().getPlayerFaction();
		// Needs at least two designs: index 1 is the transport for the base and the colony fleet,
		// index 0 the warship for the escort; with fewer, get throws IndexOutOfBoundsException.
		final List<MobileHullDesign> designs =
				new ArrayList<MobileHullDesign>(playerFaction.getShipDesigns());
		// The base comes first to the faction, so the fleets that can move off it are drawn, and
		// picked, over it; it is last in the list.
		final Fleet base = generateStartingFleet(context, playerFaction, "Colony Base",
				Designation.Civilian, designs.get(1), 0);
		final List<Fleet> fleets = new ArrayList<Fleet>();
		// Ship counts rise with size.ordinal(): ordinal 0 gives 2 transports and 1 warship,
		// ordinal 2 gives 6 and 3.
		fleets.add(generateStartingFleet(context, playerFaction, "Colony Fleet",
				Designation.Civilian, designs.get(1), 2 + 2 * size.ordinal()));
		fleets.add(generateStartingFleet(context, playerFaction, "Escort Squadron",
				Designation.Military, designs.get(0), 1 + size.ordinal()));
		fleets.add(base);
		return fleets;
	}

	/**
	 * The colony's base: half industry, so that it has a factory of every kind in the base
	 * template, with a shipyard, cargo, docks and equipment.
	 */
	private static final LightweightBaseTemplate BASE_TEMPLATE =
			new LightweightBaseTemplate("human.colony", "Colonial Base", "Base",
					Designation.Civilian, new AttributeModel(0, 0, 0, 1, 1, 0), 1l << 24,
					0.2, 0.05, 0.1, 0.1, 0.05, 0, 0.5, 0.6, 0.2, 0.1, 0.05, 0.05);
	private static final long BASE_MODULES = 2000;

	/**
	 * Inflates the base in the fleet, whose faction gives its hardpoints, complete, then extends
	 * it to twice its size, which it builds over game time.
	 */
	private static void addStartingBase(DiasporaContext context,
			Faction playerFaction, Fleet fleet) {
		fleet.setFaction(playerFaction);
		final LightweightBaseFleetMember lightweight =
				new LightweightBaseFleetMember(context.getUIDManager()
						.obtainShipUID(), BASE_MODULES, BASE_TEMPLATE,
						playerFaction.createSkillModel());
		lightweight.setName("Colony Base");
		lightweight.init(context);
		// The lightweight member is in the fleet only while it inflates; afterwards the inflated
		// base joins and the lightweight one is removed with setFleet(null), so only the inflated
		// base stays in the fleet.
		lightweight.setFleet(fleet);
		final FleetMember base =
				lightweight.inflate(playerFaction.createSkillModel(), false);
		base.setFleet(fleet);
		lightweight.setFleet(null);
		base.recover();
		base.scale(2);
	}

	private static Fleet generateStartingFleet(DiasporaContext context,
			Faction playerFaction, String name, Designation designation,
			MobileHullDesign design, int ships) {
		final Fleet fleet =
				new Fleet(new FleetDescriptor(context.getUIDManager()
						.obtainFleetUID(), name));
		fleet.init(context);
		// Zero ships marks the base fleet; it is the only case that gets a base, and the loop
		// below then adds nothing.
		if (ships == 0) {
			addStartingBase(context, playerFaction, fleet);
		}
		for (int i = 0; i < ships; i++) {
			final LightweightMobileFleetMember lightweight =
					design.createLightweightFleetMember(context.getUIDManager()
							.obtainShipUID(), playerFaction.createSkillModel());
			// Each ship is initialised with the context and inflated into a full member before it
			// joins the fleet and is recovered.
			lightweight.init(context);
			final FleetMember ship =
					lightweight.inflate(playerFaction.createSkillModel());
			ship.setDesignation(designation);
			ship.setFleet(fleet);
			ship.recover();
		}
		// Designation and faction are set on the fleet after its members join; the base fleet's
		// faction was already set in addStartingBase.
		fleet.setDesignation(designation);
		fleet.setFaction(playerFaction);

		final long[] populations = new long[256];
		final long[] nextPopulations = new long[256];
		// Accommodation is read after all members join, so it counts the whole fleet; a fleet with
		// none keeps all-zero population arrays.
		final long spaceAvailable = fleet.getTotalAccommodation();
		if (spaceAvailable > 0) {
			// Both arrays start with a tenth of the space in the same slot, then 2000 breeding
			// rounds run with the space as the only finite limit passed. Example: space 1,000
			// seeds 100.
			populations[30] = spaceAvailable / 10;
			nextPopulations[30] = spaceAvailable / 10;
			for (int i = 0; i < 2000; i++) {
				Fleet.breedInhabitants(populations, nextPopulations,
						spaceAvailable, Long.MAX_VALUE, Long.MAX_VALUE,
						Long.MAX_VALUE);
			}
		}
		fleet.setInhabitants(populations, nextPopulations);
		fleet.getFreightStore().getCapacity();
		// Both stores scale with the fleet: accommodation times 600 for replenishments,
		// maintenance times 600 for spares.
		fleet.setReplenishments(fleet.getTotalAccommodation() * 600);
		fleet.setSpares(fleet.getTotalMaintenance() * 600);
		fleet.setFreightStoreLimitID("Seed");
		// The base also takes what its factories work from, an equal share of its hold for each
		// type, as no type has a limit until "Seed" limits are set. The colony fleet keeps half its
		// hold for what its transports mine.
		final Set<FreightClass> classes = EnumSet.of(FreightClass.PRODUCTS,
				FreightClass.SUPPLIES, FreightClass.MUNITIONS);
		if (ships == 0) {
			// EnumSet.range includes both ends, so for the base every class from RAW through
			// COMPONENTS, in declaration order, is added.
			classes.addAll(EnumSet.range(FreightClass.RAW, FreightClass.COMPONENTS));
		}
		final List<FreightType> types = new ArrayList<FreightType>();
		for (FreightType type : FreightType.values()) {
			if (classes.contains(type.getFreightClass())) {
				types.add(type);
			}
		}
		// Only the colony fleet, civilian and with ships, reserves half its hold; the escort is
		// military and the base has no ships, so both reserve 0.
		final long reserve = ships > 0 && designation == Designation.Civilian
				? fleet.getFreightStore().getCapacity() / 2 : 0;
		// Integer division, so any remainder stays unloaded; Math.max stops a negative share when
		// the reserve exceeds what is free. Example: capacity 1,000 all free, reserve 500, 10
		// types, a share of 50 each.
		final long share = Math.max(0, fleet.getFreightStore().getAvailableCapacity() - reserve)
				/ types.size();
		for (FreightType type : types) {
			final long volume = share;
			// Raw resources carry the yield of the zone they came from; these an even half.
			fleet.getFreightStore().addUpdate(type.getFreightClass() == FreightClass.RAW
					? new FreightItem(type, new RawResourceFreightSubType(50), volume)
					: new FreightItem(type, volume));
		}
		return fleet;
	}

	private HumanGroupStaticData() {
	}

}
