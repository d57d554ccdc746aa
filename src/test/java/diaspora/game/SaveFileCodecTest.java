/*
 * Round-trips a sample save through GameEncoder and GameDecoder over in-memory byte arrays and
 * checks what the decoder rebuilds. sampleSave and addFleetAndAgent build at least one of most
 * kinds of saved record. encode turns that save into bytes and decode reads them back. The first
 * test encodes the loaded save again, demands identical bytes, and then spot-checks values. The
 * other tests damage the bytes, either with a bare header carrying a wrong marker or version, or
 * with replace, which swaps a stored name for an unknown one of equal length, so the decoder's
 * skipping of unknown records and its refusal of an unknown group can be seen.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.RecoveredBehaviourServiceBinding;
import diaspora.agent.belief.Belief;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.postcondition.BeliefChange;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.task.ImportAgentTask;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.NumberBeliefTerm;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.function.number.Add;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.alliance.Alliance;
import diaspora.color.GeneralColours;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.RecoverableRelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileFleetMemberHullModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionSupply;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.task.RecoverableJumpTask;
import diaspora.solar.object.fleet.task.RecoverableRendezvousTask;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.uid.UIDManager;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class SaveFileCodecTest {

  @Test
  void aSavedGameReadsBackEqualInWhatItHolds() throws IOException {
    byte[] saved = encode(sampleSave());
    // The saved bytes are kept unchanged so that they can be compared with a second encoding of
    // what was decoded.
    SaveFile loaded = decode(saved);
    // Recovery takes the saved relation up, as the running game holds it.
    loaded.getFactions().get(1).getRelationTo(loaded.getFactions().get(0));

    // Every section is written from what was read: a field dropped or misread on either side
    // changes the bytes.
    assertArrayEquals(saved, encode(loaded));

    // The values checked below are the ones passed to the SaveFile constructor in sampleSave, for
    // example the clock time 123456789 and the master gain 0.25.
    assertEquals(123456789L, loaded.getClockTimeInMillans());
    assertEquals(0.25f, loaded.getMasterGain());
    // 7 is the second argument of new UIDManager(3, 7, 11).
    assertEquals(7L, loaded.getUIDManager().getNextShip());
    Faction player = loaded.getFactions().get(0);
    Faction rival = loaded.getFactions().get(1);
    assertTrue(player.isDetailed());
    // assertSame, not assertEquals: the rival's alliance must be resolved to the instance held in
    // the loaded alliance list, not decoded as a separate copy.
    assertSame(loaded.getAlliances().iterator().next(), rival.getAlliance());
    // Relations are keyed by the other faction's UID; flags 3 and influence 42 are the first two
    // arguments of the DefaultFactionRelation built in sampleSave.
    FactionRelation relation = rival.getRelations().get("faction.Human");
    assertEquals(3, relation.getFlags());
    assertEquals(42, ((DefaultFactionRelation) relation).getInfluence());
    // The resistance of 1 is the sixth argument of the one PendingLegislation.
    assertEquals(1, rival.getPendingLegislation().get(0).getResistance());
    // The list under key 56 holds a negative entry and fractions, so the doubles must come back
    // exactly.
    assertEquals(Arrays.asList(1.5, -2.0, 0.5), player.getAIDoubleList(56));
    // A negative BigInteger must keep its sign through the codec.
    assertEquals(BigInteger.valueOf(-99), player.getDrams());
    assertEquals(2500, player.getFreightStoreLimits().get("Seed").getBPLimit(FreightType.values()[0]));
    // The tribute model was built with 500 requested and BigInteger.TEN delivered; the second
    // figure is the one checked.
    assertEquals(BigInteger.TEN, ((TributeFactionDemandModel) player.getDemandsList().get(0).getModel()).getDeliveredDrams());
    assertTrue(player.getMessages().get(0).isRead());
    assertEquals("sys.2", loaded.getNamedObjects().get("Home"));

    // The fleet comes back with its members, cargo, place and task, and the agent with its links.
    Fleet fleet = player.getFleets().iterator().next();
    // The fleet's owner must be the loaded player instance itself, not an equal copy.
    assertSame(player, fleet.getFaction());
    assertEquals(2, fleet.getNumberOfMembers());
    // Members come back in the order recoverFleet attached them: the full member first, then the
    // lightweight ship.
    assertEquals("Frigate", ((DefaultFleetMember) fleet.getConstituents().get(0)).getHullModel().getDesign().getType());
    // Only the lightweight ship's hardpoint was set to Damaged, so this shows its hardpoint status
    // is saved separately from the design's mountings.
    assertEquals(HardpointStatus.Damaged, fleet.getConstituents().get(1).getHardpoints().iterator().next().getStatus());
    // The 40 units of raw industrial freight added to the store in addFleetAndAgent.
    assertEquals(40L, fleet.getFreightStore().getLoad(FreightType.RAW_INDUSTRIAL));
    // The solar model stays a recovered UID here; decoding does not look it up.
    assertEquals("sys.1", fleet.getRecoveredSolarModelUID());
    RecoverableJumpTask jump = (RecoverableJumpTask) fleet.getRecoveredTask();
    assertEquals("sys.2", jump.getDestinationUID());
    // The chain is followed from the jump to the rendezvous it chains to, and then to the out
    // manifest of 7 units.
    assertEquals(7L, ((FreightRendezvousAction) ((RecoverableRendezvousTask) jump.getChainedTask()).getAction()).getOut().getVolume(FreightType.RAW_INDUSTRIAL));
    // The design's one Refinery factory design.
    assertEquals(1, player.getShipDesigns().iterator().next().getInstallationDesign().getFactories().size());
    Agent agent = player.getAgentsSet().iterator().next();
    // The agent keeps the UID of the fleet it manages, "fleet.1", as a recovered string.
    assertEquals("fleet.1", agent.getRecoveredManagingUID());
    Behaviour behaviour = agent.getBehaviours().get(0);
    assertEquals("service.1", behaviour.getRecoveredServiceBinding().getServiceUID());
    // The utility term comes back as the same term class, Add, and not only as a number.
    assertTrue(behaviour.getUtility() instanceof Add);
    // The predicate in the service's precondition was set to negated in addFleetAndAgent.
    assertTrue(agent.getServices().get(0).getPrecondition().getConjunctions().get(0).getPredicates().get(0).isNegation());
  }

  @Test
  void anUnknownMarkerOrVersionIsRefused() {
    // header writes only the two ints, so each input ends right after the marker and version. The
    // first case differs in the marker, and the next two differ from it only in the version. All
    // three must fail with IllegalArgumentException rather than some other exception.
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138321, 5)));
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138322, 6)));
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138322, 0)));
    // An empty stream is refused with the same exception, not an end-of-file error.
    assertThrows(IllegalArgumentException.class, () -> decode(new byte[0]));
  }

  @Test
  void recordsWithUnknownEnumNamesAreSkippedAndAnUnknownGroupEndsTheLoad() throws IOException {
    byte[] saved = encode(sampleSave());
    // Each replacement keeps the length of the stored name, so every later byte stays where it was
    // and only the name itself becomes unknown.
    replace(saved, "IncreaseParticipation", "IncreaseParticipatioX");
    replace(saved, "Secularism", "Secularisx");
    // The first trigger name with its first letter changed to Z, which keeps its length.
    replace(saved, OpinionModifierTrigger.values()[0].name(), "Z" + OpinionModifierTrigger.values()[0].name().substring(1));
    SaveFile loaded = decode(saved);

    Faction rival = loaded.getFactions().get(1);
    // The one pending legislation record had the unknown type, so it is dropped and the list is
    // empty.
    assertTrue(rival.getPendingLegislation().isEmpty());
    // Of the rival's two metrics, RuleOfLaw 60 and Secularism 20, only the one whose name still
    // reads is kept.
    assertEquals(Collections.singletonMap(GovernmentMetric.RuleOfLaw, 60), rival.getGovernmentMetrics().getMetrics());
    assertTrue(rival.getRelations().get("faction.Human").getOpinionModifiers().isEmpty());
    // The records after the skipped ones are read in step.
    assertEquals(1, rival.getRelations().get("faction.Human").getActiveTreaties().size());
    // The named objects are read after the factions, so reading them correctly shows the load went
    // on to the end.
    assertEquals("sys.2", loaded.getNamedObjects().get("Home"));

    byte[] badGroup = encode(sampleSave());
    // Group.Roamer is stored once, as the rival's group. Unlike the other enum names, an unknown
    // group refuses the whole load.
    replace(badGroup, Group.Roamer.name(), "Xoamer");
    assertThrows(IllegalArgumentException.class, () -> decode(badGroup));
  }

  private static SaveFile sampleSave() {
    ClassicStoryline storyline = new ClassicStoryline();
    // Key 5 maps to 77 in the storyline's AI integer context, which is carried by the save through
    // the storyline.
    storyline.setAIIntegerContext(new TreeMap<Integer, Long>(Map.of(5, 77L)));
    Alliance alliance = new Alliance("alliance.1", "Pact", new GeneralColours(new Color(10, 20, 30)));

    FactionVariableDefinition count = new FactionVariableDefinition("count", TermType.Number);
    FactionVariableDefinition route = new FactionVariableDefinition("route", TermType.SystemList);
    FactionVariableDefinitionSet definitions = new FactionVariableDefinitionSet(Arrays.asList(count, route));
    FactionGlobalVariableSet globals = new FactionGlobalVariableSet();
    globals.put(new FactionGlobalVariableKey(count), new NumberConstant(3.0));
    FactionSystemVariableSet systems = new FactionSystemVariableSet();
    systems.put(new FactionSystemVariableKey(route, new SystemConstant("sys.1")), new SystemListConstant(Arrays.asList("sys.1", "sys.2")));
    systems.put(new FactionSystemVariableKey(count, new SystemConstant("sys.2")), new StringConstant("text"));

    Map<Proficiency, Double> knowledge = new EnumMap<Proficiency, Double>(Proficiency.class);
    knowledge.put(Proficiency.values()[0], 0.75);
    // The player is the detailed faction (the true after its colours). It carries the variable
    // sets and knowledge, and it has no pending legislation.
    Faction player = new Faction(storyline, "faction.Human", 0L, "Human Federation", Group.Human, Government.values()[0],
        new FactionColours(Color.GREEN), true, new FactionKnowledge(knowledge), definitions, globals, systems, new FactionGovernmentMetrics(),
        Collections.<PendingLegislation>emptyList());
    player.putAIDoubleList(56, Arrays.asList(1.5, -2.0, 0.5));
    player.putAIStringValue(3, "three");
    player.setDrams(BigInteger.valueOf(-99));
    player.setRouteConstraints(Map.of("fleet.1", "Safe"));
    FreightStoreLimits limits = new FreightStoreLimits("Seed");
    limits.setBPLimit(FreightType.values()[0], 2500);
    // One limit price is null, so the byte comparison also covers writing and reading an absent
    // price.
    limits.setLimitPrices(FreightType.values()[1], null, 40L);
    player.setFreightStoreLimits(Map.of("Seed", limits));
    player.setRecoveredFleetSystemSightings(Map.of("fleet.9", "sys.1"));
    player.setRecoveredFactionDemands(Arrays.asList(
        new FactionDemand(2, 100L, 200L, 150L, "faction.Roamer", new TributeFactionDemandModel(BigInteger.valueOf(500), BigInteger.TEN), null, "sys.1")));
    player.setRecoveredCorrespondence(Arrays.asList(new Message(5L, "faction.Roamer", "The Roamers", "Hello", "Body", null, "sys.2", true, true)));
    addFleetAndAgent(player);

    EnumMap<GovernmentMetric, Integer> metrics = new EnumMap<GovernmentMetric, Integer>(GovernmentMetric.class);
    metrics.put(GovernmentMetric.RuleOfLaw, 60);
    metrics.put(GovernmentMetric.Secularism, 20);
    // The rival is not detailed and holds two government metrics plus one pending legislation;
    // test two renames names inside these records.
    Faction rival = new Faction(storyline, "faction.Roamer", 9L, "Roamers", Group.Roamer, Government.values()[1], new FactionColours(Color.RED), false,
        new FactionKnowledge(), new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
        new FactionGovernmentMetrics(metrics),
        Arrays.asList(new PendingLegislation(1L, 2L, "policy", LegislationType.IncreaseParticipation, "param", 1, 2, 3)));
    rival.setAlliance(alliance);
    // The relation to the player is given by UID and holds one opinion modifier, one treaty and
    // one possible treaty. The second test drops the modifier and expects the treaty after it to
    // still read.
    rival.setRecoveredRelations(Map.of("faction.Human", new DefaultFactionRelation(3, 42,
        Arrays.asList(new OpinionModifier(OpinionModifierTrigger.values()[0], -5, 11L)), Arrays.asList(new Treaty(TreatyType.Trade, 12L)),
        Arrays.asList(new PossibleTreaty(TreatyType.NonAggressionPact, BigInteger.valueOf(300))))));
    // Takes the recovered relation up before encoding, matching the same call made on the loaded
    // save.
    rival.getRelationTo(player);
    // 1L << 28 is 268435456, a value past the range of a short.
    rival.putAIIntegerValue(110, 1L << 28);

    ResourceZoneManager zones = new ResourceZoneManager();
    zones.setRecoveredActivityMap(new TreeMap<String, ResourceZoneActivity>(Map.of("zone.1", new ResourceZoneActivity(0.5))));
    SettingsManager settings = new SettingsManager();
    settings.recoverBuildRate(2.0);
    settings.recoverFlags(5);
    // The cluster data holds one system UID in each of two lists and a map from system to faction
    // to a count of 8.
    GalacticModelSaveData cluster = new GalacticModelSaveData(Arrays.asList("sys.1"), Arrays.asList("sys.2"),
        Map.of("sys.1", Map.of("faction.Human", 8L)));
    // Constructor order: generator key, clock time, master gain, UID manager, zone manager,
    // settings, storyline, alliances, factions, cluster data and named objects. The alliance list
    // and the rival's alliance are the same instance.
    return new SaveFile(new GalaxyGeneratorKey(1, -42L, 256), 123456789L, 0.25f, new UIDManager(3, 7, 11), zones, settings, storyline,
        Arrays.asList(alliance), Arrays.asList(player, rival), cluster, new TreeMap<String, String>(Map.of("Home", "sys.2")));
  }

  /**
   * A fleet as one is read, with a full member of a design and a lightweight ship, cargo, an orbit
   * and a jump chained to a rendezvous; and an agent managing it, with a belief, a service and a
   * behaviour bound to the service.
   */
  private static void addFleetAndAgent(Faction player) {
    // One design and its mountings serve the ship design, the structure design and both members.
    MountingList mountings = new MountingList();
    mountings.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 2, 30), HardpointStatus.Active));
    InstallationDesign installation = new InstallationDesign(100, 20, 10, 0, 10, 5, Arrays.asList(new EquipmentDesign(EquipmentType.Armour, 20)),
        Arrays.asList(new FactoryDesign(FactoryType.Refinery, 10, FreightType.REFINED_INDUSTRIAL)));
    MobileHullDesign frigate = new MobileHullDesign("Frigate", "Escort", installation, mountings, new AttributeModel(9.8, 2, 3, 0, 1, 0));
    player.setShipDesigns(Arrays.asList(frigate));
    player.setStructureDesigns(Arrays.asList(new StaticHullDesign("Outpost", "Base", installation, new MountingList(), new AttributeModel(0, 0, 1, 1, 1, 0))));

    Fleet fleet = new Fleet(new FleetDescriptor("fleet.1", "First Fleet"));
    fleet.setFaction(player);
    fleet.putAIIntegerValue(100, 8L);
    fleet.setInhabitants(new long[] {5, 6}, new long[] {7});
    // The full member gets its own copy of the mountings. recoverFleet attaches it to the fleet
    // first, which makes it constituent 0.
    new DefaultFleetMember(1L, "Hope", new MobileFleetMemberHullModel(frigate, "Escort", installation.createInstallation(true), mountings.copy(),
        new MunitionSupply(), frigate.getAttributeModel(), new SkillModel(1, 2))).recoverFleet(fleet);
    // The lightweight member is made from the design and is attached second, so it becomes
    // constituent 1.
    LightweightMobileFleetMember ship = frigate.createLightweightFleetMember(2L, new SkillModel());
    ship.getHardpoints().iterator().next().setStatus(HardpointStatus.Damaged);
    ship.recoverFleet(fleet);
    // Goes through the store's addUpdate, so the load of 40 is counted by the store itself.
    fleet.getFreightStore().addUpdate(new FreightItem(FreightType.RAW_INDUSTRIAL, new RawResourceFreightSubType(3), 40L));
    Manifest out = new Manifest();
    out.setVolume(FreightType.RAW_INDUSTRIAL, 7L);
    // The fleet sits in sys.1 in an orbit relative to star.1. It jumps to sys.2, then meets
    // fleet.9 for behaviour.1 to hand over the out manifest of 7 units.
    fleet.setRecoveredState("sys.1", null, new RecoverableRelativeOrbitingConfiguration("star.1", 10L, 20L, 30.0, 0.5),
        new RecoverableJumpTask(null, "sys.2", "Safe", new RecoverableRendezvousTask("behaviour.1", "fleet.9", 1.0,
            new FreightRendezvousAction(new Manifest(), out), null)));
    player.setFleets(Arrays.asList(fleet));

    Agent agent = new Agent(new AgentDescriptor("agent.1", "Trader"));
    agent.setRecoveredManagingUID("fleet.1");
    // The belief "profit" is named by the predicate, the utility term and the postcondition below,
    // so it must exist under that name.
    agent.getBeliefSet().setBeliefs(Map.of("profit", new Belief("profit", TermType.Number)));
    Service service = new Service(new ServiceDescriptor("service.1", "Supply"));
    service.setSystem(new SystemConstant("sys.1"));
    NumberGreaterThanPredicate rich = new NumberGreaterThanPredicate();
    rich.setTerms(new Term[] {new NumberBeliefTerm("profit"), new NumberConstant(5.0)});
    rich.setNegation(true);
    Conjunction conjunction = new Conjunction();
    conjunction.add(rich);
    service.getPrecondition().add(conjunction);
    Behaviour behaviour = new Behaviour(new BehaviourDescriptor("behaviour.1", "Supply [Far]"));
    // The task names fleet.9, the same fleet the rendezvous and the service binding refer to.
    behaviour.setTask(new ImportAgentTask(new FleetConstant("fleet.9")));
    Add utility = new Add();
    utility.setTerms(new Term[] {new NumberBeliefTerm("profit"), new NumberConstant(1.0)});
    behaviour.setUtility(utility);
    BeliefChange change = new BeliefChange("profit");
    change.setTerm(new NumberConstant(0.0));
    behaviour.getPostcondition().setChanges(Map.of("profit", change));
    // The binding is stored as UIDs: the service of this agent and the fleet fleet.9.
    behaviour.setRecoveredServiceBinding(new RecoveredBehaviourServiceBinding("service.1", "fleet.9"));
    agent.setServices(Arrays.asList(service));
    agent.setBehaviours(Arrays.asList(behaviour));
    player.setAgents(Arrays.asList(agent));
  }

  private static byte[] encode(SaveFile saveFile) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Everything written goes into the in-memory stream, whose bytes are returned.
    new GameEncoder(out, null).persistSaveFile(saveFile);
    return out.toByteArray();
  }

  private static SaveFile decode(byte[] bytes) throws IOException {
    // readSaveFile is expected to throw IllegalArgumentException for a bad header or an unknown
    // group, which the tests assert.
    return new GameDecoder(new ByteArrayInputStream(bytes), null).readSaveFile();
  }

  /**
   * DataOutputStream writes each int as four big-endian bytes, so the result is eight bytes with
   * nothing after them.
   */
  private static byte[] header(int application, int version) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(application);
    out.writeInt(version);
    return bytes.toByteArray();
  }

  /**
   * Renames the one stored string equal to a name in place, keeping its length.
   */
  private static void replace(byte[] bytes, String name, String unknown) {
    byte[] from = stored(name);
    byte[] to = stored(unknown);
    int found = -1;
    // Scans every offset and copies each window, so a match anywhere in the save is found.
    for (int i = 0; i + from.length <= bytes.length; i++) {
      if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + from.length), from)) {
        // A name stored twice would make the target ambiguous, so the scan fails rather than
        // rename the first match.
        assertEquals(-1, found, name + " is stored more than once");
        found = i;
      }
    }
    assertTrue(found >= 0, name + " is not stored");
    // Overwrites from.length bytes at the match; since the test names have equal lengths, nothing
    // after the match moves.
    System.arraycopy(to, 0, bytes, found, to.length);
  }

  /**
   * Builds the bytes DataOutputStream.writeUTF writes for a short plain-ASCII string: a two-byte
   * big-endian length, then the characters. "Roamer" becomes 0, 6, then its six bytes.
   */
  private static byte[] stored(String text) {
    byte[] utf = text.getBytes(StandardCharsets.UTF_8);
    byte[] bytes = new byte[utf.length + 2];
    // bytes[0] stays zero, so this pattern only matches names shorter than 256 bytes.
    bytes[1] = (byte) utf.length;
    System.arraycopy(utf, 0, bytes, 2, utf.length);
    return bytes;
  }
}
