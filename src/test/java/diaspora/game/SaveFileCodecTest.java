package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.agent.term.TermType;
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
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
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
    SaveFile loaded = decode(saved);
    // Recovery takes the saved relation up, as the running game holds it.
    loaded.getFactions().get(1).getRelationTo(loaded.getFactions().get(0));

    // Every section is written from what was read: a field dropped or misread on either side
    // changes the bytes.
    assertArrayEquals(saved, encode(loaded));

    assertEquals(123456789L, loaded.getClockTimeInMillans());
    assertEquals(0.25f, loaded.getMasterGain());
    assertEquals(7L, loaded.getUIDManager().getNextShip());
    Faction player = loaded.getFactions().get(0);
    Faction rival = loaded.getFactions().get(1);
    assertTrue(player.isDetailed());
    assertSame(loaded.getAlliances().iterator().next(), rival.getAlliance());
    FactionRelation relation = rival.getRelations().get("faction.Human");
    assertEquals(3, relation.getFlags());
    assertEquals(42, ((DefaultFactionRelation) relation).getInfluence());
    assertEquals(1, rival.getPendingLegislation().get(0).getResistance());
    assertEquals(Arrays.asList(1.5, -2.0, 0.5), player.getAIDoubleList(56));
    assertEquals(BigInteger.valueOf(-99), player.getDrams());
    assertEquals(2500, player.getFreightStoreLimits().get("Seed").getBPLimit(FreightType.values()[0]));
    assertEquals(BigInteger.TEN, ((TributeFactionDemandModel) player.getDemandsList().get(0).getModel()).getDeliveredDrams());
    assertTrue(player.getMessages().get(0).isRead());
    assertEquals("sys.2", loaded.getNamedObjects().get("Home"));
  }

  @Test
  void anUnknownMarkerOrVersionIsRefused() {
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138321, 5)));
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138322, 6)));
    assertThrows(IllegalArgumentException.class, () -> decode(header(1138322, 0)));
    assertThrows(IllegalArgumentException.class, () -> decode(new byte[0]));
  }

  @Test
  void recordsWithUnknownEnumNamesAreSkippedAndAnUnknownGroupEndsTheLoad() throws IOException {
    byte[] saved = encode(sampleSave());
    replace(saved, "IncreaseParticipation", "IncreaseParticipatioX");
    replace(saved, "Secularism", "Secularisx");
    replace(saved, OpinionModifierTrigger.values()[0].name(), "Z" + OpinionModifierTrigger.values()[0].name().substring(1));
    SaveFile loaded = decode(saved);

    Faction rival = loaded.getFactions().get(1);
    assertTrue(rival.getPendingLegislation().isEmpty());
    assertEquals(Collections.singletonMap(GovernmentMetric.RuleOfLaw, 60), rival.getGovernmentMetrics().getMetrics());
    assertTrue(rival.getRelations().get("faction.Human").getOpinionModifiers().isEmpty());
    // The records after the skipped ones are read in step.
    assertEquals(1, rival.getRelations().get("faction.Human").getActiveTreaties().size());
    assertEquals("sys.2", loaded.getNamedObjects().get("Home"));

    byte[] badGroup = encode(sampleSave());
    replace(badGroup, Group.Roamer.name(), "Xoamer");
    assertThrows(IllegalArgumentException.class, () -> decode(badGroup));
  }

  private static SaveFile sampleSave() {
    ClassicStoryline storyline = new ClassicStoryline();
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
    Faction player = new Faction(storyline, "faction.Human", 0L, "Human Federation", Group.Human, Government.values()[0],
        new FactionColours(Color.GREEN), true, new FactionKnowledge(knowledge), definitions, globals, systems, new FactionGovernmentMetrics(),
        Collections.<PendingLegislation>emptyList());
    player.putAIDoubleList(56, Arrays.asList(1.5, -2.0, 0.5));
    player.putAIStringValue(3, "three");
    player.setDrams(BigInteger.valueOf(-99));
    player.setRouteConstraints(Map.of("fleet.1", "Safe"));
    FreightStoreLimits limits = new FreightStoreLimits("Seed");
    limits.setBPLimit(FreightType.values()[0], 2500);
    limits.setLimitPrices(FreightType.values()[1], null, 40L);
    player.setFreightStoreLimits(Map.of("Seed", limits));
    player.setRecoveredFleetSystemSightings(Map.of("fleet.9", "sys.1"));
    player.setRecoveredFactionDemands(Arrays.asList(
        new FactionDemand(2, 100L, 200L, 150L, "faction.Roamer", new TributeFactionDemandModel(BigInteger.valueOf(500), BigInteger.TEN), null, "sys.1")));
    player.setRecoveredCorrespondence(Arrays.asList(new Message(5L, "faction.Roamer", "The Roamers", "Hello", "Body", null, "sys.2", true, true)));

    EnumMap<GovernmentMetric, Integer> metrics = new EnumMap<GovernmentMetric, Integer>(GovernmentMetric.class);
    metrics.put(GovernmentMetric.RuleOfLaw, 60);
    metrics.put(GovernmentMetric.Secularism, 20);
    Faction rival = new Faction(storyline, "faction.Roamer", 9L, "Roamers", Group.Roamer, Government.values()[1], new FactionColours(Color.RED), false,
        new FactionKnowledge(), new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
        new FactionGovernmentMetrics(metrics),
        Arrays.asList(new PendingLegislation(1L, 2L, "policy", LegislationType.IncreaseParticipation, "param", 1, 2, 3)));
    rival.setAlliance(alliance);
    rival.setRecoveredRelations(Map.of("faction.Human", new DefaultFactionRelation(3, 42,
        Arrays.asList(new OpinionModifier(OpinionModifierTrigger.values()[0], -5, 11L)), Arrays.asList(new Treaty(TreatyType.Trade, 12L)),
        Arrays.asList(new PossibleTreaty(TreatyType.NonAggressionPact, BigInteger.valueOf(300))))));
    rival.getRelationTo(player);
    rival.putAIIntegerValue(110, 1L << 28);

    ResourceZoneManager zones = new ResourceZoneManager();
    zones.setRecoveredActivityMap(new TreeMap<String, ResourceZoneActivity>(Map.of("zone.1", new ResourceZoneActivity(0.5))));
    SettingsManager settings = new SettingsManager();
    settings.recoverBuildRate(2.0);
    settings.recoverFlags(5);
    GalacticModelSaveData cluster = new GalacticModelSaveData(Arrays.asList("sys.1"), Arrays.asList("sys.2"),
        Map.of("sys.1", Map.of("faction.Human", 8L)));
    return new SaveFile(new GalaxyGeneratorKey(1, -42L, 256), 123456789L, 0.25f, new UIDManager(3, 7, 11), zones, settings, storyline,
        Arrays.asList(alliance), Arrays.asList(player, rival), cluster, new TreeMap<String, String>(Map.of("Home", "sys.2")));
  }

  private static byte[] encode(SaveFile saveFile) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new GameEncoder(out, null).persistSaveFile(saveFile);
    return out.toByteArray();
  }

  private static SaveFile decode(byte[] bytes) throws IOException {
    return new GameDecoder(new ByteArrayInputStream(bytes), null).readSaveFile();
  }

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
    for (int i = 0; i + from.length <= bytes.length; i++) {
      if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + from.length), from)) {
        assertEquals(-1, found, name + " is stored more than once");
        found = i;
      }
    }
    assertTrue(found >= 0, name + " is not stored");
    System.arraycopy(to, 0, bytes, found, to.length);
  }

  private static byte[] stored(String text) {
    byte[] utf = text.getBytes(StandardCharsets.UTF_8);
    byte[] bytes = new byte[utf.length + 2];
    bytes[1] = (byte) utf.length;
    System.arraycopy(utf, 0, bytes, 2, utf.length);
    return bytes;
  }
}
