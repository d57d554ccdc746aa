package diaspora.game;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.color.GeneralColours;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightStoreLimits;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.installation.equipment.Equipment;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.object.fleet.Fleet;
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
 * whose layout changed. Readers of records whose layout is not settled yet (fleets, agents,
 * designs, variable sets, demands and messages, and the faction record before version 5) fail
 * with an IOException.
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

    protected Faction readFaction(boolean detailed, Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        throw unreadable("Faction (before version 5)");
    }

    protected FactionColours readFactionColours() throws IOException {
        return new FactionColours(new Color(readInt(), true));
    }

    protected Map<String, FactionRelation> readFactionRelations() throws IOException {
        throw unreadable("Faction relation (before version 5)");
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

    protected FactionVariableDefinitionSet readFactionVariableDefinitionSet() throws IOException {
        throw unreadable("Faction variable definition");
    }

    protected FactionGlobalVariableSet readFactionGlobalVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        throw unreadable("Faction global variable");
    }

    protected FactionSystemVariableSet readFactionSystemVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        throw unreadable("Faction system variable");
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

    protected Map<String, FreightStoreLimits> readFactionFreightStoreLimits() throws IOException {
        throw unreadable("Freight store limit");
    }

    protected Collection<MobileHullDesign> readShipDesigns() throws IOException {
        throw unreadable("Ship design");
    }

    protected Collection<StaticHullDesign> readStructureDesigns() throws IOException {
        throw unreadable("Structure design");
    }

    /**
     * Fleet uid to system uid.
     */
    protected Map<String, String> readFleetSystemSightings() throws IOException {
        return readStringMap();
    }

    protected Collection<FactionDemand> readFactionDemands() throws IOException {
        throw unreadable("Faction demand");
    }

    protected Collection<Message> readFactionCorrespondence() throws IOException {
        throw unreadable("Message");
    }

    protected Collection<Fleet> readFleets(Faction faction) throws IOException {
        throw unreadable("Fleet");
    }

    protected Collection<Agent> readAgents() throws IOException {
        throw unreadable("Agent");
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
