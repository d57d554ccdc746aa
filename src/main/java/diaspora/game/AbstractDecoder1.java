package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.OurFactionConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.alliance.Alliance;
import diaspora.color.GeneralColours;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.installation.equipment.Equipment;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.storyline.Storyline;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.uid.UIDManager;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads the sections of a save file, big-endian as DataInputStream does, never reading ahead of
 * what it consumes. The record readers are protected so that later versions can override those
 * whose layout changed. Fleets, agents and designs have no record layout yet: their sections
 * hold a zero count, and any other count fails with an IOException.
 */
public abstract class AbstractDecoder1 {
    private final DataInputStream in;
    protected final GameProgressDialog progressDialog;

    public AbstractDecoder1(InputStream inputStream, GameProgressDialog progressDialog) {
        this.in = new DataInputStream(inputStream);
        this.progressDialog = progressDialog;
    }

    protected int readInt() throws IOException {
        return in.readInt();
    }

    protected long readLong() throws IOException {
        return in.readLong();
    }

    protected float readFloat() throws IOException {
        return in.readFloat();
    }

    protected double readDouble() throws IOException {
        return in.readDouble();
    }

    protected boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    /**
     * A presence flag, then the modified UTF-8; null when absent.
     */
    protected String readString() throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    protected BigInteger readBigInteger() throws IOException {
        byte[] bytes = new byte[readInt()];
        in.readFully(bytes);
        return new BigInteger(bytes);
    }

    protected IOException unreadable(String record) {
        return new IOException(record + " records cannot be read yet");
    }

    protected void progress(String text) {
        if (progressDialog != null) {
            progressDialog.appendProgressText(text);
        }
    }

    protected GalaxyGeneratorKey readGalaxyGeneratorKey() throws IOException {
        final int version = readInt();
        final long seed = readLong();
        final int totalSolarSystems = readInt();
        return new GalaxyGeneratorKey(version, seed, totalSolarSystems);
    }

    protected Storyline readStoryline() throws IOException {
        progress("Loading storyline...\n");
        final String type = readString();
        if (!AbstractEncoder.CLASSIC_STORYLINE.equals(type)) {
            throw new IOException("Unknown storyline " + type);
        }
        final ClassicStoryline storyline = new ClassicStoryline();
        storyline.setAIIntegerContext(readAIIntegerContext());
        storyline.setAIStringSetContext(readAIStringSetContext());
        return storyline;
    }

    protected UIDManager readUIDManager() throws IOException {
        final long nextFleet = readLong();
        final long nextShip = readLong();
        final long nextBehaviour = readLong();
        return new UIDManager(nextFleet, nextShip, nextBehaviour);
    }

    protected ResourceZoneManager readResourceZoneManager() throws IOException {
        final Map<String, ResourceZoneActivity> activities = new TreeMap<String, ResourceZoneActivity>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String uid = readString();
            activities.put(uid, new ResourceZoneActivity(readDouble()));
        }
        final ResourceZoneManager manager = new ResourceZoneManager();
        manager.setRecoveredActivityMap(activities);
        return manager;
    }

    /**
     * Versions 2 and 3 hold the build rate alone; version 4 added the flags.
     */
    protected SettingsManager readSettingsManager() throws IOException {
        final SettingsManager manager = new SettingsManager();
        manager.recoverBuildRate(readDouble());
        return manager;
    }

    protected Map<String, Alliance> readAlliances() throws IOException {
        progress("Loading alliances...\n");
        final Map<String, Alliance> alliances = new TreeMap<String, Alliance>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String uid = readString();
            final String name = readString();
            final Color colour = new Color(readInt(), true);
            alliances.put(uid, new Alliance(uid, name, new GeneralColours(colour)));
        }
        return alliances;
    }

    /**
     * A count, then for each faction whether it is the detailed (player) one and its record.
     */
    protected List<Faction> readFactions(Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        progress("Loading factions...\n");
        final int count = readInt();
        if (progressDialog != null) {
            progressDialog.initProgress(0, count);
        }
        final List<Faction> factions = new ArrayList<Faction>(count);
        for (int i = 0; i < count; ++i) {
            final boolean detailed = readBoolean();
            factions.add(readFaction(detailed, alliances, storyline));
            if (progressDialog != null) {
                progressDialog.updateProgress(i + 1);
            }
        }
        return factions;
    }

    /**
     * The faction record before version 5: the version 5 record without the government metrics
     * and the pending legislation.
     */
    protected Faction readFaction(boolean detailed, Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        final String id = readString();
        final long creationTimeMillans = readLong();
        final String name = readString();
        final Group group = Group.valueOf(readString());
        final Government government = Government.valueOf(readString());
        final FactionColours colours = readFactionColours();
        final String allianceId = readString();
        final Map<String, FactionRelation> relations = readFactionRelations();
        final FactionKnowledge knowledge = readFactionKnowledge();
        final FactionVariableDefinitionSet definitions = readFactionVariableDefinitionSet();
        final FactionGlobalVariableSet globalVariables = readFactionGlobalVariableSet(definitions);
        final FactionSystemVariableSet systemVariables = readFactionSystemVariableSet(definitions);
        final Faction faction = new Faction(storyline, id, creationTimeMillans, name, group, government, colours, detailed, knowledge, definitions, globalVariables,
            systemVariables, new FactionGovernmentMetrics(), new ArrayList<PendingLegislation>());
        if (allianceId != null && alliances.get(allianceId) != null) {
            faction.setAlliance(alliances.get(allianceId));
        }
        faction.setRecoveredRelations(relations);
        faction.setAIStringContext(readAIStringContext());
        faction.setAIIntegerContext(readAIIntegerContext());
        faction.setAIStringSetContext(readAIStringSetContext());
        faction.setAIIntegerMapContext(readAIIntegerMapContext());
        faction.setAIIntegerListContext(readAIIntegerListContext());
        faction.setAIDoubleListContext(readAIDoubleListContext());
        if (detailed) {
            faction.setRouteConstraints(readFactionRouteConstraints());
            faction.setFreightStoreLimits(readFactionFreightStoreLimits());
            faction.setShipDesigns(readShipDesigns());
            faction.setStructureDesigns(readStructureDesigns());
            faction.setRecoveredFleetSystemSightings(readFleetSystemSightings());
            faction.setDrams(readBigInteger());
            faction.setRecoveredFactionDemands(readFactionDemands());
            faction.setRecoveredCorrespondence(readFactionCorrespondence());
        }
        faction.setFleets(readFleets(faction));
        faction.setAgents(readAgents());
        return faction;
    }

    protected FactionColours readFactionColours() throws IOException {
        return new FactionColours(new Color(readInt(), true));
    }

    /**
     * The relation record before version 5, which holds no influence; records with unknown
     * trigger or treaty names are skipped.
     */
    protected Map<String, FactionRelation> readFactionRelations() throws IOException {
        final Map<String, FactionRelation> relations = new TreeMap<String, FactionRelation>();
        final int count = readInt();
        for (int r = 0; r < count; ++r) {
            final String otherFaction = readString();
            final int flags = readInt();
            final List<OpinionModifier> modifiers = new LinkedList<OpinionModifier>();
            final int modifierCount = readInt();
            for (int m = 0; m < modifierCount; ++m) {
                final String trigger = readString();
                final int modification = readInt();
                final long timeMillans = readLong();
                try {
                    modifiers.add(new OpinionModifier(OpinionModifierTrigger.valueOf(trigger), modification, timeMillans));
                } catch (IllegalArgumentException exception) {
                }
            }
            final List<Treaty> treaties = new LinkedList<Treaty>();
            final int treatyCount = readInt();
            for (int t = 0; t < treatyCount; ++t) {
                final String type = readString();
                final long timeMillans = readLong();
                try {
                    treaties.add(new Treaty(TreatyType.valueOf(type), timeMillans));
                } catch (IllegalArgumentException exception) {
                }
            }
            final List<PossibleTreaty> possibleTreaties = new LinkedList<PossibleTreaty>();
            final int possibleCount = readInt();
            for (int t = 0; t < possibleCount; ++t) {
                final String type = readString();
                final BigInteger price = readBigInteger();
                try {
                    possibleTreaties.add(new PossibleTreaty(TreatyType.valueOf(type), price));
                } catch (IllegalArgumentException exception) {
                }
            }
            relations.put(otherFaction, new DefaultFactionRelation(flags, 0, modifiers, treaties, possibleTreaties));
        }
        return relations;
    }

    /**
     * A count, then each proficiency's name and value; unknown names are skipped.
     */
    protected FactionKnowledge readFactionKnowledge() throws IOException {
        final Map<Proficiency, Double> values = new EnumMap<Proficiency, Double>(Proficiency.class);
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String name = readString();
            final double value = readDouble();
            try {
                values.put(Proficiency.valueOf(name), value);
            } catch (IllegalArgumentException exception) {
            }
        }
        return new FactionKnowledge(values);
    }

    /**
     * Key and term type of each variable; a definition of an unknown type is skipped.
     */
    protected FactionVariableDefinitionSet readFactionVariableDefinitionSet() throws IOException {
        final FactionVariableDefinitionSet definitions = new FactionVariableDefinitionSet();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String key = readString();
            final String type = readString();
            try {
                definitions.add(new FactionVariableDefinition(key, TermType.valueOf(type)));
            } catch (IllegalArgumentException | NullPointerException exception) {
            }
        }
        return definitions;
    }

    /**
     * Values of variables that are not defined, or of an unknown kind, are skipped.
     */
    protected FactionGlobalVariableSet readFactionGlobalVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        final FactionGlobalVariableSet variables = new FactionGlobalVariableSet();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final FactionVariableDefinition definition = definitions.get(readString());
            final ConstantTerm term = readConstantTerm();
            if (definition != null && term != null) {
                variables.put(new FactionGlobalVariableKey(definition), term);
            }
        }
        return variables;
    }

    protected FactionSystemVariableSet readFactionSystemVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        final FactionSystemVariableSet variables = new FactionSystemVariableSet();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final FactionVariableDefinition definition = definitions.get(readString());
            final String systemUID = readString();
            final ConstantTerm term = readConstantTerm();
            if (definition != null && term != null) {
                variables.put(new FactionSystemVariableKey(definition, new SystemConstant(systemUID)), term);
            }
        }
        return variables;
    }

    /**
     * The record AbstractEncoder.writeConstantTerm writes: kind, text, number and list. Null for
     * an unknown kind or enum name, the record still read whole.
     */
    protected ConstantTerm readConstantTerm() throws IOException {
        final String kind = readString();
        final String text = readString();
        final double number = readDouble();
        final List<String> list = readStrings();
        try {
            switch (kind) {
                case "AsteroidBeltTypeConstant":
                    return new AsteroidBeltTypeConstant(text == null ? null : ResourceBeltType.valueOf(text));
                case "AttitudeConstant":
                    return new AttitudeConstant(text == null ? null : Attitude.valueOf(text));
                case "DesignationConstant":
                    return new DesignationConstant(text == null ? null : Designation.valueOf(text));
                case "FreightTypeConstant":
                    return new FreightTypeConstant(text == null ? null : FreightType.valueOf(text));
                case "MiningResourceTypeConstant":
                    return new MiningResourceTypeConstant(text == null ? null : ResourceType.valueOf(text));
                case "FactionConstant":
                    return new FactionConstant(text);
                case "FleetConstant":
                    return new FleetConstant(text);
                case "SystemConstant":
                    return new SystemConstant(text);
                case "StringConstant":
                    return new StringConstant(text);
                case "NumberConstant":
                    return new NumberConstant(text == null ? null : Double.valueOf(number));
                case "OrbitableConstant":
                    return new OrbitableConstant(text, list.isEmpty() ? null : list.get(0));
                case "FleetListConstant":
                    return new FleetListConstant(new ArrayList<String>(list));
                case "SystemListConstant":
                    return new SystemListConstant(new ArrayList<String>(list));
                case "FreightTypeSetConstant": {
                    final FreightTypeSet types = new FreightTypeSet();
                    for (String type : list) {
                        types.add(FreightType.valueOf(type));
                    }
                    return new FreightTypeSetConstant(types);
                }
                case "ManifestConstant": {
                    final Manifest manifest = new Manifest();
                    for (String item : list) {
                        final int split = item.indexOf('=');
                        manifest.setVolume(FreightType.valueOf(item.substring(0, split)), Long.parseLong(item.substring(split + 1)));
                    }
                    return new ManifestConstant(manifest);
                }
                case "OurFactionConstant":
                    return new OurFactionConstant();
                case "ThisFleetConstant":
                    return new ThisFleetConstant();
                case "LocalSystemConstant":
                    return new LocalSystemConstant();
                default:
                    return null;
            }
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    protected Map<Integer, String> readAIStringContext() throws IOException {
        final Map<Integer, String> context = new TreeMap<Integer, String>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            context.put(key, readString());
        }
        return context;
    }

    protected Map<Integer, Long> readAIIntegerContext() throws IOException {
        final Map<Integer, Long> context = new TreeMap<Integer, Long>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            context.put(key, readLong());
        }
        return context;
    }

    protected Map<Integer, Set<String>> readAIStringSetContext() throws IOException {
        final Map<Integer, Set<String>> context = new TreeMap<Integer, Set<String>>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            context.put(key, new LinkedHashSet<String>(readStrings()));
        }
        return context;
    }

    protected Map<Integer, Map<Integer, Long>> readAIIntegerMapContext() throws IOException {
        final Map<Integer, Map<Integer, Long>> context = new TreeMap<Integer, Map<Integer, Long>>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            context.put(key, readAIIntegerContext());
        }
        return context;
    }

    protected Map<Integer, List<Long>> readAIIntegerListContext() throws IOException {
        final Map<Integer, List<Long>> context = new TreeMap<Integer, List<Long>>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            final int size = readInt();
            final List<Long> values = new ArrayList<Long>(size);
            for (int j = 0; j < size; ++j) {
                values.add(readLong());
            }
            context.put(key, values);
        }
        return context;
    }

    protected Map<Integer, List<Double>> readAIDoubleListContext() throws IOException {
        final Map<Integer, List<Double>> context = new TreeMap<Integer, List<Double>>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            final int size = readInt();
            final List<Double> values = new ArrayList<Double>(size);
            for (int j = 0; j < size; ++j) {
                values.add(readDouble());
            }
            context.put(key, values);
        }
        return context;
    }

    protected Map<String, String> readFactionRouteConstraints() throws IOException {
        return readStringMap();
    }

    /**
     * The layout AbstractEncoder.writeFactionFreightStoreLimits gives; entries of an unknown
     * freight type are skipped.
     */
    protected Map<String, FreightStoreLimits> readFactionFreightStoreLimits() throws IOException {
        final Map<String, FreightStoreLimits> limits = new TreeMap<String, FreightStoreLimits>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final FreightStoreLimits limit = new FreightStoreLimits(readString());
            final int entries = readInt();
            for (int e = 0; e < entries; ++e) {
                final String typeName = readString();
                final int present = readInt();
                final int bpLimit = readInt();
                final int importThreshold = readInt();
                final int exportThreshold = readInt();
                final long minPrice = readLong();
                final long maxPrice = readLong();
                final FreightType type;
                try {
                    type = FreightType.valueOf(typeName);
                } catch (IllegalArgumentException exception) {
                    continue;
                }
                if ((present & 1) != 0) {
                    limit.setBPLimit(type, bpLimit);
                }
                limit.setBPImportThreshold(type, (present & 2) != 0 ? Integer.valueOf(importThreshold) : null);
                limit.setBPExportThreshold(type, (present & 4) != 0 ? Integer.valueOf(exportThreshold) : null);
                limit.setLimitPrices(type, (present & 8) != 0 ? Long.valueOf(minPrice) : null, (present & 16) != 0 ? Long.valueOf(maxPrice) : null);
            }
            limits.put(limit.getID(), limit);
        }
        return limits;
    }

    protected Collection<MobileHullDesign> readShipDesigns() throws IOException {
        readNone("Ship design");
        return new ArrayList<MobileHullDesign>();
    }

    protected Collection<StaticHullDesign> readStructureDesigns() throws IOException {
        readNone("Structure design");
        return new ArrayList<StaticHullDesign>();
    }

    /**
     * A count of records whose layout is not settled yet, which the encoder writes only as zero.
     */
    private void readNone(String record) throws IOException {
        if (readInt() != 0) {
            throw unreadable(record);
        }
    }

    /**
     * Fleet uid to system uid.
     */
    protected Map<String, String> readFleetSystemSightings() throws IOException {
        return readStringMap();
    }

    /**
     * The layout AbstractEncoder.writeFactionDemands gives; a demand whose model kind or type is
     * unknown is skipped.
     */
    protected Collection<FactionDemand> readFactionDemands() throws IOException {
        final List<FactionDemand> demands = new ArrayList<FactionDemand>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int storylineID = readInt();
            final long createdMillans = readLong();
            final long deadlineMillans = readLong();
            final long updatedMillans = readLong();
            final String factionUID = readString();
            final String fleetUID = readString();
            final String solarModelUID = readString();
            final String kind = readString();
            final String typeName = readString();
            final String message = readString();
            final int first = readInt();
            final int second = readInt();
            final BigInteger required = readBigInteger();
            final BigInteger delivered = readBigInteger();
            final FactionDemandModel model;
            try {
                final FactionDemandType type = FactionDemandType.valueOf(typeName);
                if ("ContainmentFactionDemandModel".equals(kind)) {
                    model = new ContainmentFactionDemandModel(first, second);
                } else if ("TributeFactionDemandModel".equals(kind)) {
                    model = new TributeFactionDemandModel(required, delivered);
                } else if ("DefaultFactionDemandModel".equals(kind)) {
                    model = new DefaultFactionDemandModel(type, message);
                } else {
                    continue;
                }
            } catch (IllegalArgumentException | NullPointerException exception) {
                continue;
            }
            demands.add(new FactionDemand(storylineID, createdMillans, deadlineMillans, updatedMillans, factionUID, model, fleetUID, solarModelUID));
        }
        return demands;
    }

    protected Collection<Message> readFactionCorrespondence() throws IOException {
        final List<Message> messages = new ArrayList<Message>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final long timeMillans = readLong();
            final String senderUID = readString();
            final String senderName = readString();
            final String subject = readString();
            final String body = readString();
            final String fleetUID = readString();
            final String solarModelUID = readString();
            final boolean important = readBoolean();
            final boolean read = readBoolean();
            messages.add(new Message(timeMillans, senderUID, senderName, subject, body, fleetUID, solarModelUID, important, read));
        }
        return messages;
    }

    protected Collection<Fleet> readFleets(Faction faction) throws IOException {
        readNone("Fleet");
        return new ArrayList<Fleet>();
    }

    protected Collection<Agent> readAgents() throws IOException {
        readNone("Agent");
        return new ArrayList<Agent>();
    }

    protected Equipment readEquipmentItem() throws IOException {
        throw unreadable("Equipment (before version 4)");
    }

    protected GalacticModelSaveData readGalacticModelSaveData() throws IOException {
        final List<String> scanned = readStrings();
        final List<String> detected = readStrings();
        final Map<String, Map<String, Long>> claims = new TreeMap<String, Map<String, Long>>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String systemUID = readString();
            final Map<String, Long> byFaction = new TreeMap<String, Long>();
            final int claimCount = readInt();
            for (int c = 0; c < claimCount; ++c) {
                final String factionUID = readString();
                byFaction.put(factionUID, readLong());
            }
            claims.put(systemUID, byFaction);
        }
        return new GalacticModelSaveData(scanned, detected, claims);
    }

    /**
     * Name to uid.
     */
    protected Map<String, String> readNamedObjects() throws IOException {
        final Map<String, String> namedObjects = readStringMap();
        progress("Loaded.\n");
        return namedObjects;
    }

    protected List<String> readStrings() throws IOException {
        final int count = readInt();
        final List<String> values = new LinkedList<String>();
        for (int i = 0; i < count; ++i) {
            values.add(readString());
        }
        return values;
    }

    private Map<String, String> readStringMap() throws IOException {
        final Map<String, String> map = new TreeMap<String, String>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String key = readString();
            map.put(key, readString());
        }
        return map;
    }
}
