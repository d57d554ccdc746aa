/*
 * Each group's settlement is a shared static instance, looked up by forGroup. settle drives the
 * rest: it builds the designs with createShipDesigns, then for each home picks a system with
 * chooseHome, claims it, and creates the hub and fleets through createFleet, addMember and place.
 * The taken set is shared between calls, so factions settled one after another never receive the
 * same system. getGovernment and getFactionName together give each faction its government and a
 * matching name.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModel;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.factions.abandoned.AbandonedGroupStaticData;
import diaspora.storyline.classic.factions.aegis.AegisGroupStaticData;
import diaspora.storyline.classic.factions.empire.EmpireGroupStaticData;
import diaspora.storyline.classic.factions.federation.FederationGroupStaticData;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.storyline.classic.factions.interior.InteriorGroupStaticData;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.storyline.classic.factions.outcast.OutcastGroupStaticData;
import diaspora.storyline.classic.factions.privateer.PrivateerGroupStaticData;
import diaspora.storyline.classic.factions.roamer.RoamerGroupStaticData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Where and with what a group's factions start a new game: their names and governments, the band
 * of the cluster their homes lie in (as a proportion of the distance from the centre), the base
 * that is each home's hub (purpose 16), the warships of their guard (3), assault (8), scout (7)
 * and interdiction (10) fleets, and their transports.
 */
public class GroupSettlement {

	/** Hull modules of the group's transports, which carry accommodation and cargo. */
	private static final long TRANSPORT_MODULES = 60;

	private final String[] factionNames;
	private final Government government;
	/**
	 * Band bounds, inclusive at both ends, compared with getProportionalDistanceFromCentre.
	 */
	private final double minDistance, maxDistance;
	/**
	 * Number of homes to settle; fewer are taken when free systems run out.
	 */
	private final int homes;
	private final long baseModules;
	private final String warshipType;
	private final long warshipModules;
	private final int weaponPoints;
	private final double jumpDriveRange;
	/**
	 * Ship counts per fleet kind; a count of zero or less skips that fleet.
	 */
	private final int guardShips, assaultShips, scoutShips, interdictionShips;

	/**
	 * @param government the government of every faction, or null for one at random each, which
	 *        then ends the faction's name (as for the groups whose names follow their governments)
	 * @param homes the systems each faction holds, each with a hub and a guard
	 */
	public GroupSettlement(String[] factionNames, Government government,
			double minDistance, double maxDistance, int homes, long baseModules,
			String warshipType, long warshipModules, int weaponPoints,
			double jumpDriveRange, int guardShips, int assaultShips,
			int scoutShips, int interdictionShips) {
		this.factionNames = factionNames;
		this.government = government;
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;
		this.homes = homes;
		this.baseModules = baseModules;
		this.warshipType = warshipType;
		this.warshipModules = warshipModules;
		this.weaponPoints = weaponPoints;
		this.jumpDriveRange = jumpDriveRange;
		this.guardShips = guardShips;
		this.assaultShips = assaultShips;
		this.scoutShips = scoutShips;
		this.interdictionShips = interdictionShips;
	}

	public static GroupSettlement forGroup(Group group) {
		switch (group) {
		case Empire:
			return EmpireGroupStaticData.settlement;
		case Outcast:
			return OutcastGroupStaticData.settlement;
		case Interior:
			return InteriorGroupStaticData.settlement;
		case Federation:
			return FederationGroupStaticData.settlement;
		case Involved:
			return InvolvedGroupStaticData.settlement;
		case Privateer:
			return PrivateerGroupStaticData.settlement;
		case Human:
			return HumanGroupStaticData.settlement;
		case Aegis:
			return AegisGroupStaticData.settlement;
		case Roamer:
			return RoamerGroupStaticData.settlement;
		case Abandoned:
			return AbandonedGroupStaticData.settlement;
		default:
			// Every group must be mapped here; an unmapped one fails with
			// IllegalArgumentException.
			throw new IllegalArgumentException("Unknown group " + group);
		}
	}

	public List<String> getFactionNames() {
		// Arrays.asList is a fixed-size view backed by the array, so set on it would change this
		// settlement's names.
		return Arrays.asList(factionNames);
	}

	public Government getGovernment(Random random) {
		// A fixed government is returned without drawing from random; otherwise each government is
		// equally likely.
		return government != null ? government : Government.values()[random
				.nextInt(Government.values().length)];
	}

	public String getFactionName(String name, Government factionGovernment) {
		// Appends a noun only when the government is random, so the name ends in the suffix
		// ClassicFactionNameFactory looks for when it swaps nouns.
		return government != null ? name : name + " "
				+ ClassicFactionNameFactory.getGovernmentNoun(factionGovernment);
	}

	/**
	 * The group's warship and transport designs. The transport's last modules mine the field it
	 * orbits.
	 */
	public List<MobileHullDesign> createShipDesigns() {
		final List<MobileHullDesign> designs = new ArrayList<MobileHullDesign>();
		// Warship first, transport second: settle relies on this order through designs.get(0) and
		// get(1).
		designs.add(createWarshipDesign());
		// With 60 modules the integer divisions give 60/2 = 30, 60/3 = 20, 6 armour modules and 4
		// ferrous extraction modules.
		designs.add(new MobileHullDesign(warshipType + " Transport", "Transport",
				new InstallationDesign(TRANSPORT_MODULES, TRANSPORT_MODULES / 2,
						0, 0, TRANSPORT_MODULES / 3, 0, Collections
								.singletonList(new EquipmentDesign(
										EquipmentType.Armour,
										TRANSPORT_MODULES / 10)), Collections
								.singletonList(new FactoryDesign(FactoryType.Extraction,
										TRANSPORT_MODULES / 15,
										FreightType.RAW_METALS_FERROUS))),
				new MountingList(), getAttributeModel()));
		return designs;
	}

	/**
	 * A third of the hull armour and a tenth deflectors; the hardpoints take weapons of
	 * weaponPoints each, of every kind in turn, up to the hull's limits.
	 */
	private MobileHullDesign createWarshipDesign() {
		final List<EquipmentDesign> equipment = new ArrayList<EquipmentDesign>();
		// Integer division: 100 modules give 33 armour and 10 deflector modules; fewer than 3
		// modules give no armour.
		equipment.add(new EquipmentDesign(EquipmentType.Armour, warshipModules / 3));
		equipment.add(new EquipmentDesign(EquipmentType.DeflectorField,
				warshipModules / 10));
		final InstallationDesign installation =
				new InstallationDesign(warshipModules, warshipModules / 10, 0, 0,
						warshipModules / 10, 0, equipment,
						Collections.<FactoryDesign> emptyList());
		final MobileHullDesign unarmed =
				new MobileHullDesign(warshipType, "Warship", installation,
						new MountingList(), getAttributeModel());
		final MountingList mountings = new MountingList();
		final EmplacementType[] types = EmplacementType.values();
		// A member with UID 0 and no skill model, made only to read the hull's hardpoint limits.
		final FleetMember hull = unarmed.createLightweightFleetMember(0, null);
		int i = 0;
		// Adds one weapon of each emplacement type in turn, wrapping round with i modulo the type
		// count, and stops at the first type tryAddMounting refuses, even if a later type would
		// still fit.
		while (AbstractClassicFactionController.tryAddMounting(mountings,
				types[i % types.length], 1, weaponPoints,
				hull.getHardpointVolumeLimit(), hull.getHardpointCountLimit())) {
			i++;
		}
		// Same hull and installation as the unarmed design, now with the filled mountings.
		return new MobileHullDesign(warshipType, "Warship", installation,
				mountings, getAttributeModel());
	}

	private AttributeModel getAttributeModel() {
		// A new model per design, with twice AttributeModel.G and the group's jump drive range.
		return new AttributeModel(2 * AttributeModel.G, jumpDriveRange, 0, 0, 0, 0);
	}

	/**
	 * Gives the faction the group's designs and settles it in free systems of its band, none a
	 * starter system (the player's and the remnants' arrivals), preferring those with the most AI
	 * support. The first home takes the assault fleet, the scouts, the interdiction fleet and,
	 * with more than one home, the transports. The systems taken are added to taken. The fleets
	 * are taken over when the faction is recovered.
	 */
	public void settle(DiasporaContext context, GalacticModel galacticModel,
			Faction faction, Set<SolarModel> taken) {
		final List<MobileHullDesign> designs = createShipDesigns();
		faction.setShipDesigns(designs);
		// The warship serves every military fleet; designs.get(1), the transport, serves only the
		// transport fleet.
		final MobileHullDesign warship = designs.get(0);
		// A tenth cargo and a fifth shipyard: 20 volume a shipyard module against 30 a hull
		// module lets a hub of 7.5 times the warship's modules build it.
		final LightweightBaseTemplate template =
				new LightweightBaseTemplate(faction.getUID() + ".base",
						warshipType + " Station", "Station", Designation.Military,
						new AttributeModel(0, 0, 0, 1, 1, 0), 1l << 24, 0.1, 0.1,
						0.2, 0.3, 0.2, 0.05, 0.05, 0.6, 0.2, 0.1, 0.05, 0.05);

		for (int i = 0; i < homes; i++) {
			final SolarModel home = chooseHome(context.getRandomizer(),
					galacticModel, taken);
			// A missing home ends settling early; homes already claimed keep their hub and fleets.
			if (home == null) {
				return;
			}
			// Added before the next pick, so this faction's own homes are distinct as well.
			taken.add(home);
			// The claim carries the current game time in millans.
			home.addSovereigntyClaim(faction, new SovereigntyClaim(context
					.getClock().getTimeInMillans()));

			// Hub fleet of purpose 16 with a single base member built from the template and
			// baseModules.
			final Fleet hub = createFleet(context, faction, home, warshipType
					+ " Station (" + home.getName() + ")", 16);
			addMember(context, hub, new LightweightBaseFleetMember(context
					.getUIDManager().obtainShipUID(), baseModules, template,
					faction.createSkillModel()));
			place(hub, home);

			// Every home has a guard; the remaining fleets go to the first home only.
			addFleet(context, faction, home, warship, guardShips, "Guard", 3);
			if (i == 0) {
				addFleet(context, faction, home, warship, assaultShips,
						"Strike Group", 8);
				addFleet(context, faction, home, warship, interdictionShips,
						"Interdiction", 10);
				// Each scout is its own one-ship fleet, so scoutShips scout fleets are made.
				for (int s = 0; s < scoutShips; s++) {
					addFleet(context, faction, home, warship, 1, "Scout", 7);
				}
				// Transports, without a purpose, ply between the homes.
				if (homes > 1) {
					addFleet(context, faction, home, designs.get(1), 2, "Transports", 0);
				}
			}
		}
	}

	private SolarModel chooseHome(Random random, GalacticModel galacticModel,
			Set<SolarModel> taken) {
		// A system is free when untaken, not a starter system and with a primary, which place
		// needs to set the orbit.
		final List<SolarModel> inBand = new ArrayList<SolarModel>();
		final List<SolarModel> free = new ArrayList<SolarModel>();
		for (SolarModel solarModel : galacticModel.getSolarModelsByUID().values()) {
			if (taken.contains(solarModel) || solarModel.isStarterSystem()
					|| solarModel.getPrimaryOrbitable() == null) {
				continue;
			}
			free.add(solarModel);
			final double distance = solarModel.getProportionalDistanceFromCentre();
			if (distance >= minDistance && distance <= maxDistance) {
				inBand.add(solarModel);
			}
		}
		// Falls back to any free system when the band has none, and gives null only when no system
		// is free at all.
		final List<SolarModel> candidates = inBand.isEmpty() ? free : inBand;
		if (candidates.isEmpty()) {
			return null;
		}
		// The best supported of a few picked at random, so homes are good but not all the same.
		SolarModel best = null;
		// Three draws with replacement, so a lone candidate is always chosen; ties keep the
		// earlier draw.
		for (int i = 0; i < 3; i++) {
			final SolarModel candidate =
					candidates.get(random.nextInt(candidates.size()));
			if (best == null || candidate.getAISupport() > best.getAISupport()) {
				best = candidate;
			}
		}
		return best;
	}

	private void addFleet(DiasporaContext context, Faction faction,
			SolarModel home, MobileHullDesign design, int ships, String kind,
			int purpose) {
		// Zero or negative counts create no fleet at all, not even an empty one.
		if (ships <= 0) {
			return;
		}
		final Fleet fleet = createFleet(context, faction, home, warshipType + " "
				+ kind + " (" + home.getName() + ")", purpose);
		// Each ship gets its own UID and a fresh skill model from the faction.
		for (int i = 0; i < ships; i++) {
			addMember(context, fleet, design.createLightweightFleetMember(context
					.getUIDManager().obtainShipUID(), faction.createSkillModel()));
		}
		place(fleet, home);
	}

	/**
	 * An empty fleet of the faction with its home (key 109) and purpose, military, or civilian
	 * without a purpose when it is 0. The faction comes first: a base asks its faction's
	 * controller for its hardpoints.
	 */
	private static Fleet createFleet(DiasporaContext context, Faction faction,
			SolarModel home, String name, int purpose) {
		final Fleet fleet =
				new Fleet(new FleetDescriptor(context.getUIDManager()
						.obtainFleetUID(), name));
		fleet.init(context);
		// A negative purpose is also treated as civilian and not stored, since both checks test
		// purpose > 0.
		fleet.setDesignation(purpose > 0 ? Designation.Military : Designation.Civilian);
		if (purpose > 0) {
			fleet.putAIIntegerValue(100, purpose);
		}
		fleet.putAIStringValue(109, home.getUID());
		fleet.setFaction(faction);
		return fleet;
	}

	/**
	 * Puts the fleet in the system, orbiting its primary.
	 */
	private static void place(Fleet fleet, SolarModel home) {
		// The fleet joins the system before its orbit is set, and copies the primary's orbital
		// period and radius, with zero for the other two values.
		home.addSolarObject(fleet);
		final Orbitable primary = home.getPrimaryOrbitable();
		final OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
		fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(primary,
				0, orbit.getOrbitalPeriod(), orbit.getOrbitalRadius(), 0));
	}

	private static void addMember(DiasporaContext context, Fleet fleet,
			FleetMember member) {
		member.setFleet(fleet);
		member.init(context);
		member.recover();
	}

}
