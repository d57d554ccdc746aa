/*
 * Reads a save file section by section through one DataInputStream, rebuilding game objects and
 * leaving the links between them as uids for later recovery steps. Each reader consumes its whole
 * record before it decides anything, so a record it cannot use is dropped without losing its place
 * in the stream. An unknown enum or class name usually drops just that entry, while a fleet member
 * of an unknown kind aborts the load with an IOException. The stream holds only counts and
 * presence flags with no section markers, so the sections must be read in exactly the order they
 * were written.
 */
package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.behaviour.RecoveredBehaviourServiceBinding;
import diaspora.agent.belief.Belief;
import diaspora.agent.condition.Condition;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.postcondition.BeliefChange;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceState;
import diaspora.agent.task.AgentTask;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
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
import diaspora.agent.term.function.Function;
import diaspora.agent.term.variable.system.FactionSystemVariableTerm;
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
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightSubType;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.installation.InstallationModuleModel;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.DeliverTributeRendezvousAction;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.ExportTypesRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.ImportRendezvousAction;
import diaspora.solar.object.fleet.ImportTypesRendezvousAction;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.RearmRendezvousAction;
import diaspora.solar.object.fleet.RecoverableAbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableRelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.TransferPassengersRendezvousAction;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.BaseFleetMemberHullModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.HullDesign;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileFleetMemberHullModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.MunitionSupply;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.member.StationFleetMemberHullModel;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.task.RecoverableEnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.RecoverableInterceptTask;
import diaspora.solar.object.fleet.task.RecoverableJumpTask;
import diaspora.solar.object.fleet.task.RecoverableMoveToTask;
import diaspora.solar.object.fleet.task.RecoverableRelativeOrbitTask;
import diaspora.solar.object.fleet.task.RecoverableRendezvousTask;
import diaspora.solar.object.fleet.task.RecoverableStarOrbitTask;
import diaspora.solar.object.fleet.task.RecoverableStopTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads the sections of a save file, big-endian as DataInputStream does, never reading ahead of
 * what it consumes. The record readers are protected so that later versions can override those
 * whose layout changed.
 */
public abstract class AbstractDecoder1 {
    /**
     * The one stream every reader shares. Each read advances it, so the order of calls here is the
     * file layout.
     */
    private final DataInputStream in;
    /**
     * May be null; progress() and the progress bar calls check for that before using it.
     */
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
        // A false flag takes one byte and gives null, so a null string and an empty one read back
        // as different values; readUTF takes a two-byte length before the text.
        return in.readBoolean() ? in.readUTF() : null;
    }

    protected BigInteger readBigInteger() throws IOException {
        // A length, then that many bytes of big-endian two's complement: {0x01, 0x00} gives 256
        // and {0xFF} gives -1. A length of zero makes the BigInteger constructor throw
        // NumberFormatException, because it rejects an empty array.
        byte[] bytes = new byte[readInt()];
        in.readFully(bytes);
        return new BigInteger(bytes);
    }

    protected IOException unreadable(String record) {
        // Returns the exception rather than throwing it, so callers write throw unreadable(...)
        // and the compiler sees that the branch ends there.
        return new IOException(record + " records cannot be read yet");
    }

    protected void progress(String text) {
        if (progressDialog != null) {
            progressDialog.appendProgressText(text);
        }
    }

    protected GalaxyGeneratorKey readGalaxyGeneratorKey() throws IOException {
        // The three fields are read into locals in file order (version, seed, count), so the read
        // order does not depend on the constructor's parameter order.
        final int version = readInt();
        final long seed = readLong();
        final int totalSolarSystems = readInt();
        return new GalaxyGeneratorKey(version, seed, totalSolarSystems);
    }

    protected Storyline readStoryline() throws IOException {
        progress("Loading storyline...\n");
        final String type = readString();
        // Only the classic storyline is known. Any other type, null included, ends the load,
        // because the contexts that follow could not be read.
        if (!AbstractEncoder.CLASSIC_STORYLINE.equals(type)) {
            throw new IOException("Unknown storyline " + type);
        }
        final ClassicStoryline storyline = new ClassicStoryline();
        // The integer context comes before the string-set context in the file.
        storyline.setAIIntegerContext(readAIIntegerContext());
        storyline.setAIStringSetContext(readAIStringSetContext());
        return storyline;
    }

    protected UIDManager readUIDManager() throws IOException {
        // The three counters come in file order: fleets, ships, behaviours.
        final long nextFleet = readLong();
        final long nextShip = readLong();
        final long nextBehaviour = readLong();
        return new UIDManager(nextFleet, nextShip, nextBehaviour);
    }

    protected ResourceZoneManager readResourceZoneManager() throws IOException {
        // A TreeMap keyed by zone uid; a uid repeated in the file keeps the later activity.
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
        // Only the one double is consumed here, so a decoder for a layout with more fields must
        // override this method to read them.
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
            // The int is ARGB with the alpha kept, as the second argument asks: 0x80FF0000 gives a
            // half-transparent red.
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
        // The bar runs from 0 to the faction count and advances after each faction has been read
        // whole.
        if (progressDialog != null) {
            progressDialog.initProgress(0, count);
        }
        final List<Faction> factions = new ArrayList<Faction>(count);
        for (int i = 0; i < count; ++i) {
            // The flag comes before the record and is passed in, because it decides which optional
            // sections follow.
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
        // The definitions are read before both variable sets, because those sets look up each
        // value's definition by key; a value whose key has no definition is dropped.
        final FactionVariableDefinitionSet definitions = readFactionVariableDefinitionSet();
        final FactionGlobalVariableSet globalVariables = readFactionGlobalVariableSet(definitions);
        final FactionSystemVariableSet systemVariables = readFactionSystemVariableSet(definitions);
        // This layout has no government metrics or pending legislation, so the faction starts with
        // fresh metrics and an empty list.
        final Faction faction = new Faction(storyline, id, creationTimeMillans, name, group, government, colours, detailed, knowledge, definitions, globalVariables,
            systemVariables, new FactionGovernmentMetrics(), new ArrayList<PendingLegislation>());
        // An alliance id missing from the map leaves the faction without an alliance instead of
        // failing the load.
        if (allianceId != null && alliances.get(allianceId) != null) {
            faction.setAlliance(alliances.get(allianceId));
        }
        faction.setRecoveredRelations(relations);
        // Six AI contexts follow in this fixed order: string, integer, string set, integer map,
        // integer list, double list.
        faction.setAIStringContext(readAIStringContext());
        faction.setAIIntegerContext(readAIIntegerContext());
        faction.setAIStringSetContext(readAIStringSetContext());
        faction.setAIIntegerMapContext(readAIIntegerMapContext());
        faction.setAIIntegerListContext(readAIIntegerListContext());
        faction.setAIDoubleListContext(readAIDoubleListContext());
        // Only detailed records carry these eight sections, in this order; for any other faction
        // the fleets come next.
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
        // Fleets and then agents close every faction record, detailed or not.
        faction.setFleets(readFleets(faction));
        faction.setAgents(readAgents());
        return faction;
    }

    protected FactionColours readFactionColours() throws IOException {
        // The colour is read the same way as an alliance colour: one ARGB int with its alpha kept.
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
                // All three fields are read before the trigger name is checked, so a dropped
                // modifier leaves the stream at the start of the next one.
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
            // The layout holds no influence, so each relation starts with 0.
            relations.put(otherFaction, new DefaultFactionRelation(flags, 0, modifiers, treaties, possibleTreaties));
        }
        return relations;
    }

    /**
     * A count, then each proficiency's name and value; unknown names are skipped.
     */
    protected FactionKnowledge readFactionKnowledge() throws IOException {
        // An EnumMap keeps the proficiencies in enum order; a name repeated in the file keeps its
        // later value.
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
            // A null type name makes valueOf throw NullPointerException, which is caught, so that
            // definition is dropped like an unknown one.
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
            // The term is read even when the key had no definition, so the stream stays aligned
            // for the next entry.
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
                // The system uid is wrapped as a SystemConstant, so the key is the pair of
                // definition and system, and each system can hold its own value for one
                // definition.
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
        // All four fields are read before the kind is looked at, so every kind, known or not,
        // leaves the stream at the next record.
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
                    // A null text marks a number constant with no value; otherwise the value comes
                    // from the number field, and the text itself is ignored.
                    return new NumberConstant(text == null ? null : Double.valueOf(number));
                case "OrbitableConstant":
                    // The second part of the constant is the first list element, or null for an
                    // empty list.
                    return new OrbitableConstant(text, list.isEmpty() ? null : list.get(0));
                case "FleetListConstant":
                    return new FleetListConstant(new ArrayList<String>(list));
                case "SystemListConstant":
                    return new SystemListConstant(new ArrayList<String>(list));
                case "FreightTypeSetConstant": {
                    final FreightTypeSet types = new FreightTypeSet();
                    // One unknown name throws IllegalArgumentException and turns the whole
                    // constant into null, not just that one element.
                    for (String type : list) {
                        types.add(FreightType.valueOf(type));
                    }
                    return new FreightTypeSetConstant(types);
                }
                case "ManifestConstant": {
                    final Manifest manifest = new Manifest();
                    for (String item : list) {
                        // Each item is NAME=volume: "X=12" splits at index 1 into type X and
                        // volume 12. A volume that is not a number throws NumberFormatException,
                        // which is an IllegalArgumentException, so the constant becomes null.
                        final int split = item.indexOf('=');
                        manifest.setVolume(FreightType.valueOf(item.substring(0, split)), Long.parseLong(item.substring(split + 1)));
                    }
                    return new ManifestConstant(manifest);
                }
                case "OurFactionConstant":
                    // These three kinds carry no data, but their fields were still consumed above.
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
        // All six AI contexts share the readIntegerKeyMap layout and differ only in the reader
        // used for each value.
        return readIntegerKeyMap(this::readString);
    }

    protected Map<Integer, Long> readAIIntegerContext() throws IOException {
        return readIntegerKeyMap(this::readLong);
    }

    protected Map<Integer, Set<String>> readAIStringSetContext() throws IOException {
        // A LinkedHashSet keeps the file order and drops repeated strings.
        return readIntegerKeyMap(() -> new LinkedHashSet<String>(readStrings()));
    }

    protected Map<Integer, Map<Integer, Long>> readAIIntegerMapContext() throws IOException {
        // Each value is itself a whole integer context, with its own count and keys.
        return readIntegerKeyMap(this::readAIIntegerContext);
    }

    protected Map<Integer, List<Long>> readAIIntegerListContext() throws IOException {
        return readIntegerKeyMap(() -> readList(this::readLong));
    }

    protected Map<Integer, List<Double>> readAIDoubleListContext() throws IOException {
        return readIntegerKeyMap(() -> readList(this::readDouble));
    }

    /**
     * Reads one value of a record.
     */
    private interface ValueReader<T> {
        /**
         * A small interface of its own is needed because the readers throw IOException, which the
         * java.util.function interfaces do not allow.
         */
        T read() throws IOException;
    }

    /**
     * A count, then that many int keys each followed by its value.
     */
    private <T> Map<Integer, T> readIntegerKeyMap(ValueReader<T> reader) throws IOException {
        // A TreeMap keeps the keys in ascending order, and a key repeated in the file keeps its
        // later value; a count of zero gives an empty map.
        final Map<Integer, T> map = new TreeMap<Integer, T>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final int key = readInt();
            map.put(key, reader.read());
        }
        return map;
    }

    /**
     * A size, then that many values.
     */
    private <T> List<T> readList(ValueReader<T> reader) throws IOException {
        final int size = readInt();
        // Presized from the count; each value comes from the reader in file order.
        final List<T> values = new ArrayList<T>(size);
        for (int j = 0; j < size; ++j) {
            values.add(reader.read());
        }
        return values;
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
            // The limit's id is read first, and later becomes its key in the returned map.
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
                    // All seven fields were read before the name is checked, so a dropped entry
                    // leaves the stream at the next one.
                    type = FreightType.valueOf(typeName);
                } catch (IllegalArgumentException exception) {
                    continue;
                }
                // present is a bit mask: 1 BP limit, 2 import threshold, 4 export threshold, 8
                // minimum price, 16 maximum price. For example, 5 (1 + 4) sets the BP limit and
                // the export threshold and sets the import threshold and both prices to null. A
                // clear bit 1 leaves the BP limit as a new FreightStoreLimits has it.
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
            // Every field of the demand is read before the kind is checked, so each skip below
            // leaves the stream at the next demand.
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
                // The type name is parsed for every kind, so a containment or tribute demand with
                // an unknown type is dropped too; a null name throws NullPointerException, which
                // is also caught.
                final FactionDemandType type = FactionDemandType.valueOf(typeName);
                if ("ContainmentFactionDemandModel".equals(kind)) {
                    // Containment uses the two ints, tribute the two amounts, and the default
                    // model the type and message; fields a model does not use are read and
                    // ignored.
                    model = new ContainmentFactionDemandModel(first, second);
                } else if ("TributeFactionDemandModel".equals(kind)) {
                    model = new TributeFactionDemandModel(required, delivered);
                } else if ("DefaultFactionDemandModel".equals(kind)) {
                    model = new DefaultFactionDemandModel(type, message);
                } else {
                    // An unknown model kind is dropped; the demand was already read whole.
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
            // Messages are kept in file order, and none is dropped.
            messages.add(new Message(timeMillans, senderUID, senderName, subject, body, fleetUID, solarModelUID, important, read));
        }
        return messages;
    }

    protected Collection<MobileHullDesign> readShipDesigns() throws IOException {
        final List<MobileHullDesign> designs = new ArrayList<MobileHullDesign>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            // The cast holds because readHullDesign(true) always builds a MobileHullDesign, and
            // the false form below always builds a StaticHullDesign.
            designs.add((MobileHullDesign) readHullDesign(true));
        }
        return designs;
    }

    protected Collection<StaticHullDesign> readStructureDesigns() throws IOException {
        final List<StaticHullDesign> designs = new ArrayList<StaticHullDesign>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            designs.add((StaticHullDesign) readHullDesign(false));
        }
        return designs;
    }

    /**
     * The layout AbstractEncoder.writeHullDesign gives, as a ship or a structure design.
     */
    protected HullDesign readHullDesign(boolean mobile) throws IOException {
        final String type = readString();
        final String typeClass = readString();
        final InstallationDesign installationDesign = readInstallationDesign();
        final MountingList mountings = readMountingList();
        final AttributeModel attributes = readAttributeModel();
        return mobile ? new MobileHullDesign(type, typeClass, installationDesign, mountings, attributes)
            : new StaticHullDesign(type, typeClass, installationDesign, mountings, attributes);
    }

    /**
     * Equipment and factory designs of an unknown type are skipped.
     */
    protected InstallationDesign readInstallationDesign() throws IOException {
        // Six capacity counts in file order, then the equipment list and the factory list.
        final long hull = readLong();
        final long cargo = readLong();
        final long dock = readLong();
        final long shipyard = readLong();
        final long accommodation = readLong();
        final long recreation = readLong();
        final List<EquipmentDesign> equipment = new ArrayList<EquipmentDesign>();
        final int equipmentCount = readInt();
        for (int i = 0; i < equipmentCount; ++i) {
            final String type = readString();
            final long modules = readLong();
            try {
                equipment.add(new EquipmentDesign(EquipmentType.valueOf(type), modules));
            } catch (IllegalArgumentException exception) {
            }
        }
        final List<FactoryDesign> factories = new ArrayList<FactoryDesign>();
        final int factoryCount = readInt();
        for (int i = 0; i < factoryCount; ++i) {
            final String type = readString();
            final long modules = readLong();
            final String specialization = readString();
            try {
                // A null specialization stays null. An unknown specialization or factory type
                // drops that factory design after its three fields have been read.
                factories.add(new FactoryDesign(FactoryType.valueOf(type), modules, specialization == null ? null : FreightType.valueOf(specialization)));
            } catch (IllegalArgumentException exception) {
            }
        }
        return new InstallationDesign(hull, cargo, dock, shipyard, accommodation, recreation, equipment, factories);
    }

    /**
     * A hardpoint of an unknown emplacement type or status is skipped.
     */
    protected MountingList readMountingList() throws IOException {
        final MountingList mountings = new MountingList();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String type = readString();
            final int emplacements = readInt();
            final int points = readInt();
            final String status = readString();
            try {
                // A null type gives a hardpoint without an emplacement. A null status throws
                // NullPointerException in valueOf and an unknown one IllegalArgumentException, and
                // either drops the hardpoint.
                final Emplacement emplacement = type == null ? null : new Emplacement(EmplacementType.valueOf(type), emplacements, points);
                mountings.add(new HardpointModel(emplacement, HardpointStatus.valueOf(status)));
            } catch (IllegalArgumentException | NullPointerException exception) {
            }
        }
        return mountings;
    }

    protected AttributeModel readAttributeModel() throws IOException {
        final double acceleration = readDouble();
        final double jumpDriveRange = readDouble();
        final double sewRange = readDouble();
        final double dredgeFactor = readDouble();
        final double infrastructureFactor = readDouble();
        // The sixth double is read inside the call, after the five statements above, so it is the
        // last field of the record.
        return new AttributeModel(acceleration, jumpDriveRange, sewRange, dredgeFactor, infrastructureFactor, readDouble());
    }

    protected SkillModel readSkillModel() throws IOException {
        final int targetting = readInt();
        // The second int is read after the targetting value, as the record's second field.
        return new SkillModel(targetting, readInt());
    }

    protected LightweightBaseTemplate readLightweightBaseTemplate() throws IOException {
        final String id = readString();
        final String type = readString();
        final String typeClass = readString();
        final Designation designation = readEnum(Designation.class, readString());
        final AttributeModel attributes = readAttributeModel();
        final long constructionTimeMillans = readLong();
        // Twelve doubles in file order, passed by position to the template.
        final double[] p = new double[12];
        for (int i = 0; i < p.length; ++i) {
            p[i] = readDouble();
        }
        return new LightweightBaseTemplate(id, type, typeClass, designation, attributes, constructionTimeMillans, p[0], p[1], p[2], p[3], p[4], p[5], p[6],
            p[7], p[8], p[9], p[10], p[11]);
    }

    /**
     * The constant of that name; null for none or an unknown name.
     */
    private static <E extends Enum<E>> E readEnum(Class<E> type, String name) {
        try {
            // A null name gives null without an exception. Null and unknown names both map to
            // null, so callers cannot tell them apart.
            return name == null ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    protected Collection<Fleet> readFleets(Faction faction) throws IOException {
        final List<Fleet> fleets = new ArrayList<Fleet>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            // Each fleet is read whole, and the faction is passed so the fleet can join it.
            fleets.add(readFleet(faction));
        }
        return fleets;
    }

    /**
     * The layout AbstractEncoder.writeFleet gives. The fleet joins the faction and takes its
     * members and cargo; where it was is kept for Fleet.recover. Members and cargo of an unknown
     * kind or type are skipped.
     */
    protected Fleet readFleet(Faction faction) throws IOException {
        // Java evaluates arguments left to right, so the first string read becomes the
        // descriptor's first argument.
        final Fleet fleet = new Fleet(new FleetDescriptor(readString(), readString()));
        fleet.setDesignation(readEnum(Designation.class, readString()));
        final int flags = readInt();
        // Walks all 32 bits: flag takes 1, 2, 4 up to 1 << 31, and the next shift gives 0, which
        // ends the loop. flags = 6 sets flags 2 and 4.
        for (int flag = 1; flag != 0; flag <<= 1) {
            if ((flags & flag) != 0) {
                fleet.setFlag(flag);
            }
        }
        // Read here in file order, but applied only after the fleet has been given its faction
        // below.
        final String freightStoreLimitID = readString();
        for (Map.Entry<Integer, Long> entry : readAIIntegerContext().entrySet()) {
            fleet.putAIIntegerValue(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, String> entry : readAIStringContext().entrySet()) {
            fleet.putAIStringValue(entry.getKey(), entry.getValue());
        }
        // The first array is held in a local so that it is read before the second one, which is
        // read in the call.
        final long[] males = readLongs();
        fleet.setInhabitants(males, readLongs());
        fleet.setReplenishments(readLong());
        fleet.setSpares(readLong());
        // The faction is set before the members and the cargo are added.
        fleet.setFaction(faction);
        fleet.setFreightStoreLimitID(freightStoreLimitID);
        final int members = readInt();
        for (int i = 0; i < members; ++i) {
            final FleetMember member = readFleetMember();
            // A null member, one of an unknown hull kind, was read whole and is dropped.
            if (member != null) {
                member.recoverFleet(fleet);
            }
        }
        final int items = readInt();
        for (int i = 0; i < items; ++i) {
            final String type = readString();
            final int yield = readInt();
            final String group = readString();
            final long volume = readLong();
            try {
                // A yield of zero or more gives a raw resource subtype with that yield; a negative
                // yield with a group gives a xenotech subtype; a negative yield with no group
                // gives none. An unknown freight type or group drops the item after its four
                // fields have been read.
                final FreightSubType subType = yield >= 0 ? new RawResourceFreightSubType(yield)
                    : group != null ? new XenotechFreightSubType(Group.valueOf(group)) : null;
                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.valueOf(type), subType, volume), false);
            } catch (IllegalArgumentException exception) {
            }
        }
        // The system uid is read before the position, and setLocation takes x and then y, left to
        // right.
        final String solarModelUID = readString();
        fleet.setLocation(readDouble(), readDouble());
        fleet.setAngle(readDouble());
        final LinkedList<MotionSegment> segments = readMotionSegments();
        final RecoverableOrbitingConfiguration orbit = readRecoverableOrbit();
        // The system, the motion, the orbit and the task are stored as recovered state, with the
        // system held only as a uid.
        fleet.setRecoveredState(solarModelUID, segments, orbit, readRecoverableTask());
        return fleet;
    }

    private long[] readLongs() throws IOException {
        // A length, then that many longs; a length of zero gives an empty array.
        final long[] values = new long[readInt()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = readLong();
        }
        return values;
    }

    /**
     * The layout AbstractEncoder.writeFleetMember gives; null, the record read whole, for a full
     * member of an unknown hull kind.
     */
    protected FleetMember readFleetMember() throws IOException {
        // These six header fields are common to every kind and come before the kind decides what
        // follows.
        final String kind = readString();
        final long uid = readLong();
        final String name = readString();
        final Designation designation = readEnum(Designation.class, readString());
        final long damage = readLong();
        final SkillModel skill = readSkillModel();
        if (AbstractEncoder.LIGHTWEIGHT_SHIP.equals(kind)) {
            // A lightweight ship is rebuilt from its saved design, so its hardpoints are the
            // design's.
            final LightweightMobileFleetMember ship = ((MobileHullDesign) readHullDesign(true)).createLightweightFleetMember(uid, skill);
            ship.setName(name);
            ship.setDesignation(designation);
            ship.setDamage(damage);
            // The hardpoints are the design's: only their statuses are taken
            final Iterator<HardpointModel> saved = readMountingList().iterator();
            // Statuses are matched by position: with three design hardpoints and two saved ones,
            // the third keeps the design's status, and any saved hardpoints beyond the design's
            // are ignored.
            for (HardpointModel hardpoint : ship.getHardpoints()) {
                if (saved.hasNext()) {
                    hardpoint.setStatus(saved.next().getStatus());
                }
            }
            // Both munition counts are read whether or not the ship's model can hold them.
            readMunitions(ship.getMunitionModel());
            return ship;
        } else if (AbstractEncoder.LIGHTWEIGHT_BASE.equals(kind)) {
            final LightweightBaseTemplate template = readLightweightBaseTemplate();
            // The base's constructor takes the next long in the file after the template.
            final LightweightBaseFleetMember base = new LightweightBaseFleetMember(uid, readLong(), template, skill);
            base.setName(name);
            base.setDamage(damage);
            base.setDesiredModules(readLong());
            base.setConstructionCompletionTimeMillans(readLong());
            return base;
        }
        if (!AbstractEncoder.FULL_MEMBER.equals(kind)) {
            // The layout of an unknown member kind is not known, so the rest of the stream cannot
            // be read and the whole load fails.
            throw unreadable("Fleet member " + kind);
        }
        final String hullKind = readString();
        // A presence flag comes before the design. The design is read as mobile only when the hull
        // kind names the mobile hull model; station and base hulls use static designs.
        final HullDesign design = readBoolean() ? readHullDesign(MobileFleetMemberHullModel.class.getSimpleName().equals(hullKind)) : null;
        final String typeClass = readString();
        final AttributeModel attributes = readAttributeModel();
        final MountingList mountings = readMountingList();
        final MunitionSupply munitions = new MunitionSupply();
        readMunitions(munitions);
        final Installation installation = readInstallation();
        final FleetMemberHullModel hull;
        if (MobileFleetMemberHullModel.class.getSimpleName().equals(hullKind)) {
            hull = new MobileFleetMemberHullModel((MobileHullDesign) design, typeClass, installation, mountings, munitions, attributes, skill);
        } else if (StationFleetMemberHullModel.class.getSimpleName().equals(hullKind)) {
            hull = new StationFleetMemberHullModel((StaticHullDesign) design, typeClass, installation, mountings, munitions, attributes, skill);
        } else if (BaseFleetMemberHullModel.class.getSimpleName().equals(hullKind)) {
            hull = new BaseFleetMemberHullModel((StaticHullDesign) design, typeClass, installation, mountings, munitions, attributes, skill);
        } else {
            // An unknown hull kind is dropped as null; the record was read whole, so the stream
            // stays aligned.
            return null;
        }
        final DefaultFleetMember member = new DefaultFleetMember(uid, name, hull);
        member.setDesignation(designation);
        member.setDamage(damage);
        return member;
    }

    private void readMunitions(MunitionModel munitions) throws IOException {
        final long mirrorFields = readLong();
        final long ablativeArmour = readLong();
        // Both longs are always consumed so the stream stays aligned, but they are applied only to
        // a MunitionSupply and otherwise dropped.
        if (munitions instanceof MunitionSupply) {
            ((MunitionSupply) munitions).setMirrorFields(mirrorFields);
            ((MunitionSupply) munitions).setAblativeArmour(ablativeArmour);
        }
    }

    /**
     * The layout AbstractEncoder.writeInstallation gives; equipment and factories of an unknown
     * type are skipped.
     */
    protected Installation readInstallation() throws IOException {
        final Installation installation = new Installation();
        // The real-estate model comes first, then each section in the order getSections gives,
        // which must match the order in which the sections were written.
        readModuleModel(installation.getRealEstateModel());
        for (InstallationModuleModel section : installation.getSections()) {
            readModuleModel(section);
        }
        final List<Equipment> equipment = new ArrayList<Equipment>();
        final int equipmentCount = readInt();
        for (int i = 0; i < equipmentCount; ++i) {
            // In this class readEquipmentItem always throws, so an installation with any equipment
            // needs a subclass that overrides it; with a count of zero it is never called.
            final Equipment item = readEquipmentItem();
            if (item != null) {
                equipment.add(item);
            }
        }
        installation.getEquipmentBayModel().setEquipment(equipment);
        final List<Factory> factories = new ArrayList<Factory>();
        final int factoryCount = readInt();
        for (int i = 0; i < factoryCount; ++i) {
            final String type = readString();
            final InstallationModuleModel fields = new InstallationModuleModel();
            // The factory's module fields are read into a scratch model and copied onto the
            // factory once it is built.
            readModuleModel(fields);
            final FreightType specialization = readEnum(FreightType.class, readString());
            final FreightType desiredSpecialization = readEnum(FreightType.class, readString());
            final boolean manufacturingSuspended = readBoolean();
            final FactoryType factoryType = readEnum(FactoryType.class, type);
            // The factory is built from a design with the specified modules and the desired
            // specialization, and the current specialization is set afterwards. An unknown type
            // gives null, and the factory is dropped after its record has been read whole.
            final AbstractFactory factory = factoryType == null ? null
                : (AbstractFactory) new FactoryDesign(factoryType, fields.getSpecifiedModules(), desiredSpecialization).createFactory();
            if (factory != null) {
                factory.setModules(fields.getModules());
                factory.setAllocatedModules(fields.getAllocatedModules());
                factory.setPendingModules(fields.getPendingModules());
                factory.setPendingModulesConstructionTimeMillans(fields.getPendingModulesConstructionTimeMillans());
                factory.setPendingModulesCompletionTimeMillans(fields.getPendingModulesCompletionTimeMillans());
                factory.setConstructionSuspended(fields.isConstructionSuspended());
                factory.setSpecialization(specialization);
                factory.setManufacturingSuspended(manufacturingSuspended);
                factories.add(factory);
            }
        }
        installation.getIndustrialModel().setFactories(factories);
        return installation;
    }

    protected void readModuleModel(InstallationModuleModel model) throws IOException {
        // Seven fields in fixed order: four module counts, two times and the suspended flag.
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setConstructionSuspended(readBoolean());
    }

    /**
     * Null for a fleet not under way.
     */
    protected LinkedList<MotionSegment> readMotionSegments() throws IOException {
        final int count = readInt();
        // A count of zero gives null rather than an empty list, and null is what stands for a
        // fleet that is not under way.
        if (count == 0) {
            return null;
        }
        final LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
        for (int i = 0; i < count; ++i) {
            final long startTime = readLong();
            final long duration = readLong();
            final double startX = readDouble();
            final double startY = readDouble();
            final double bearing = readDouble();
            final double startSpeed = readDouble();
            // The seventh double is read in the call, after the six locals, so it is the last
            // field.
            segments.add(new MotionSegment(startTime, duration, startX, startY, bearing, startSpeed, readDouble()));
        }
        return segments;
    }

    /**
     * Null for none or an unknown kind.
     */
    protected RecoverableOrbitingConfiguration readRecoverableOrbit() throws IOException {
        final String kind = readString();
        // All seven fields are read even when the kind is null or unknown, so the stream stays at
        // the next record.
        final String uid = readString();
        final long epoch = readLong();
        final long period = readLong();
        final double theta = readDouble();
        final double radius = readDouble();
        final double speed = readDouble();
        if (AbstractEncoder.ABSOLUTE_ORBIT.equals(kind)) {
            return new RecoverableAbsoluteOrbitingConfiguration(uid, epoch, period, theta, radius, speed);
        } else if (AbstractEncoder.RELATIVE_ORBIT.equals(kind)) {
            // The relative orbit takes radius before theta and has no speed, so the speed field is
            // read and ignored.
            return new RecoverableRelativeOrbitingConfiguration(uid, epoch, period, radius, theta);
        }
        return null;
    }

    /**
     * The layout AbstractEncoder.writeRecoverableTask gives; null for none. A task of an unknown
     * kind, or with an unknown rendezvous action, gives way to its chained task.
     */
    protected RecoverableTask readRecoverableTask() throws IOException {
        final String kind = readString();
        // A null kind is the whole record of an absent task; nothing else follows it.
        if (kind == null) {
            return null;
        }
        final String behaviourUID = readString();
        final String target = readString();
        final String text = readString();
        final double first = readDouble();
        final double second = readDouble();
        final double third = readDouble();
        final long time = readLong();
        final boolean hasOrbit = readBoolean();
        final double orbitRadius = readDouble();
        final long orbitPeriod = readLong();
        // The radius and period are always present in the record but are used only when the flag
        // is set.
        final OrbitalConfiguration orbit = hasOrbit ? new OrbitalConfiguration(orbitRadius, orbitPeriod) : null;
        final RendezvousAction action = readRendezvousAction();
        // The chained task is read, recursively, before this one is built, so the whole chain is
        // consumed even when this task is dropped.
        final RecoverableTask chained = readRecoverableTask();
        switch (kind) {
            case "RecoverableEnterAsteroidFieldTask":
                return new RecoverableEnterAsteroidFieldTask(behaviourUID, target, time, chained);
            case "RecoverableInterceptTask":
                return new RecoverableInterceptTask(behaviourUID, target, first, chained);
            case "RecoverableJumpTask":
                return new RecoverableJumpTask(behaviourUID, target, text, chained);
            case "RecoverableMoveToTask":
                return new RecoverableMoveToTask(behaviourUID, first, second, third, chained);
            case "RecoverableRelativeOrbitTask":
                return new RecoverableRelativeOrbitTask(behaviourUID, target, time, chained);
            case "RecoverableRendezvousTask":
                // A rendezvous with no readable action is replaced by its chained task.
                return action == null ? chained : new RecoverableRendezvousTask(behaviourUID, target, first, action, chained);
            case "RecoverableStarOrbitTask":
                return new RecoverableStarOrbitTask(behaviourUID, target, orbit, time, chained);
            case "RecoverableStopTask":
                // The stop task takes no chained task, so any chained task read above is dropped.
                return new RecoverableStopTask(behaviourUID);
            default:
                // An unknown kind is replaced by its chain: an unknown task A chained to B gives
                // B.
                return chained;
        }
    }

    /**
     * Null for none, an unknown kind or an unknown freight type.
     */
    protected RendezvousAction readRendezvousAction() throws IOException {
        final String kind = readString();
        // Both lists are read before the kind is checked, because every record carries them, even
        // one with no action.
        final List<String> first = readStrings();
        final List<String> second = readStrings();
        if (kind == null) {
            return null;
        }
        try {
            switch (kind) {
                case "DeliverTributeRendezvousAction":
                    return new DeliverTributeRendezvousAction();
                case "ExportRendezvousAction":
                    return new ExportRendezvousAction();
                case "ImportRendezvousAction":
                    return new ImportRendezvousAction();
                case "JoinRendezvousAction":
                    return new JoinRendezvousAction();
                case "RearmRendezvousAction":
                    return new RearmRendezvousAction();
                case "TransferPassengersRendezvousAction":
                    return new TransferPassengersRendezvousAction();
                case "ImportTypesRendezvousAction":
                    // The type actions use only the first list, while the freight action below
                    // uses both lists as manifests.
                    return new ImportTypesRendezvousAction(toTypes(first));
                case "ExportTypesRendezvousAction":
                    return new ExportTypesRendezvousAction(toTypes(first));
                case "FreightRendezvousAction":
                    return new FreightRendezvousAction(toManifest(first), toManifest(second));
                default:
                    return null;
            }
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static FreightTypeSet toTypes(List<String> names) {
        final FreightTypeSet types = new FreightTypeSet();
        for (String name : names) {
            // One unknown name throws and turns the whole action into null in the caller.
            types.add(FreightType.valueOf(name));
        }
        return types;
    }

    private static Manifest toManifest(List<String> items) {
        final Manifest manifest = new Manifest();
        for (String item : items) {
            final int split = item.indexOf('=');
            // Each item is NAME=volume, split at the first '=' in the same way as a manifest
            // constant.
            manifest.setVolume(FreightType.valueOf(item.substring(0, split)), Long.parseLong(item.substring(split + 1)));
        }
        return manifest;
    }

    protected Collection<Agent> readAgents() throws IOException {
        final List<Agent> agents = new ArrayList<Agent>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            agents.add(readAgent());
        }
        return agents;
    }

    /**
     * The layout AbstractEncoder.writeAgent gives. Beliefs of an unknown type are skipped, and a
     * term that cannot be built leaves the default in its place; the links to fleets, services
     * and behaviours are kept for Agent.recover.
     */
    protected Agent readAgent() throws IOException {
        // The two descriptor strings are read left to right as the constructor's arguments.
        final Agent agent = new Agent(new AgentDescriptor(readString(), readString()));
        // Before the behaviours are set, so that none is told
        agent.setSuspended(readBoolean());
        agent.setRecoveredManagingUID(readString());
        final Map<String, Belief> beliefs = new TreeMap<String, Belief>();
        final int beliefCount = readInt();
        for (int i = 0; i < beliefCount; ++i) {
            final String key = readString();
            final TermType type = readEnum(TermType.class, readString());
            // The term has its own presence flag. An unknown belief type still has its term read,
            // to keep the stream aligned, and then the belief is dropped.
            final ConstantTerm term = readBoolean() ? readConstantTerm() : null;
            if (type != null) {
                final Belief belief = new Belief(key, type);
                belief.setTerm(term);
                beliefs.put(key, belief);
            }
        }
        agent.getBeliefSet().setBeliefs(beliefs);
        final List<Service> services = new ArrayList<Service>();
        final int serviceCount = readInt();
        for (int i = 0; i < serviceCount; ++i) {
            final ServiceDescriptor descriptor = new ServiceDescriptor(readString(), readString());
            final ServiceState state = readEnum(ServiceState.class, readString());
            // A null or unknown state gives a service in the constructor's default state.
            final Service service = state == null ? new Service(descriptor) : new Service(descriptor, state);
            service.setSuspended(readBoolean());
            // The system is kept only if it is a SystemTerm; anything else, null included, leaves
            // the service's default.
            final Term system = readTerm();
            if (system instanceof SystemTerm) {
                service.setSystem((SystemTerm) system);
            }
            service.setPrecondition(readCondition());
            // A task that cannot be built leaves the service's default task in place.
            final AgentTask task = readAgentTask();
            if (task != null) {
                service.setTask(task);
            }
            final Term utility = readTerm();
            if (utility instanceof NumberTerm) {
                service.setUtility((NumberTerm) utility);
            }
            final Term switchingCost = readTerm();
            if (switchingCost instanceof NumberTerm) {
                service.setSwitchingCost((NumberTerm) switchingCost);
            }
            service.setPostcondition(readBeliefChangeSet());
            services.add(service);
        }
        agent.setServices(services);
        final List<Behaviour> behaviours = new ArrayList<Behaviour>();
        final int behaviourCount = readInt();
        for (int i = 0; i < behaviourCount; ++i) {
            final BehaviourDescriptor descriptor = new BehaviourDescriptor(readString(), readString());
            final BehaviourState state = readEnum(BehaviourState.class, readString());
            final Behaviour behaviour = state == null ? new Behaviour(descriptor) : new Behaviour(descriptor, state);
            behaviour.setSuspended(readBoolean());
            behaviour.setPrecondition(readCondition());
            final AgentTask task = readAgentTask();
            if (task != null) {
                behaviour.setTask(task);
            }
            final Term utility = readTerm();
            if (utility instanceof NumberTerm) {
                behaviour.setUtility((NumberTerm) utility);
            }
            final Term switchingCost = readTerm();
            if (switchingCost instanceof NumberTerm) {
                behaviour.setSwitchingCost((NumberTerm) switchingCost);
            }
            behaviour.setPostcondition(readBeliefChangeSet());
            // The bound service's uid and the client's uid come last; a binding is recorded only
            // when the service uid is present.
            final String serviceUID = readString();
            final String clientUID = readString();
            if (serviceUID != null) {
                behaviour.setRecoveredServiceBinding(new RecoveredBehaviourServiceBinding(serviceUID, clientUID));
            }
            behaviours.add(behaviour);
        }
        agent.setBehaviours(behaviours);
        return agent;
    }

    /**
     * Predicates that cannot be built are dropped from their conjunction.
     */
    protected Condition readCondition() throws IOException {
        // A condition is a list of conjunctions, each a list of predicates. A conjunction is still
        // added when all of its predicates were dropped.
        final Condition condition = new Condition();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final Conjunction conjunction = new Conjunction();
            final int predicates = readInt();
            for (int p = 0; p < predicates; ++p) {
                final Term predicate = readTerm();
                // Terms that are not predicates, null included, are dropped from the conjunction.
                if (predicate instanceof Predicate) {
                    conjunction.add((Predicate) predicate);
                }
            }
            condition.add(conjunction);
        }
        return condition;
    }

    /**
     * Changes whose term cannot be built are dropped.
     */
    protected BeliefChangeSet readBeliefChangeSet() throws IOException {
        final Map<String, BeliefChange> changes = new TreeMap<String, BeliefChange>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            // Changes are keyed by belief key, so a key repeated in the file keeps its later
            // change; a change with a null term is dropped.
            final BeliefChange change = new BeliefChange(readString());
            final Term term = readTerm();
            if (term != null) {
                change.setTerm(term);
                changes.put(change.getKey(), change);
            }
        }
        final BeliefChangeSet set = new BeliefChangeSet();
        set.setChanges(changes);
        return set;
    }

    /**
     * A task of the agent packages built from its terms; null for none or one that cannot be
     * built.
     */
    protected AgentTask readAgentTask() throws IOException {
        final String type = readString();
        final Term[] terms = readTermArray();
        // Either part missing gives null, and the term array has already been read whole by then.
        if (type == null || terms == null) {
            return null;
        }
        try {
            // The class must have a public constructor that takes Term[]. The terms are wrapped in
            // an Object[] so that newInstance passes the array as one argument instead of
            // spreading it as varargs.
            return agentClass(type, AgentTask.class).getConstructor(Term[].class).newInstance(new Object[] {terms});
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * The layout AbstractEncoder.writeTerm gives: a constant as its constant record, a belief or
     * variable term from its key, a function or predicate from its arguments. Null for none, or
     * for a term of a class or with an argument that cannot be built.
     */
    protected Term readTerm() throws IOException {
        final String type = readString();
        // A null type is the whole record of an absent term; nothing else follows it.
        if (type == null) {
            return null;
        }
        final String key = readString();
        final boolean negation = readBoolean();
        // The argument terms are read, recursively, before the constant record.
        final Term[] arguments = readTermArray();
        final boolean isConstant = readBoolean();
        final ConstantTerm constant = isConstant ? readConstantTerm() : null;
        // A constant returns its constant record, or null for an unknown kind. A non-constant term
        // with any argument that cannot be built gives null, so one bad leaf voids every term
        // above it.
        if (isConstant || arguments == null) {
            return constant;
        }
        try {
            final Class<? extends Term> termClass = agentClass(type, Term.class);
            // A term with a key is built through its String constructor, and one without a key
            // through its no-argument constructor.
            final Term term = key != null ? termClass.getConstructor(String.class).newInstance(key) : termClass.getConstructor().newInstance();
            // Predicates take their arguments and negation, and functions their arguments. A
            // faction system variable takes its system only from a single SystemTerm argument;
            // other terms ignore the arguments.
            if (term instanceof Predicate) {
                ((Predicate) term).setTerms(arguments);
                ((Predicate) term).setNegation(negation);
            } else if (term instanceof Function) {
                ((Function) term).setTerms(arguments);
            } else if (term instanceof FactionSystemVariableTerm && arguments.length == 1 && arguments[0] instanceof SystemTerm) {
                ((FactionSystemVariableTerm<?>) term).setSystem((SystemTerm) arguments[0]);
            }
            return term;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Also covers the ClassCastException that asSubclass throws for a class that is not of
            // the asked type.
            return null;
        }
    }

    /**
     * Null, the array read whole, if any term in it cannot be built.
     */
    private Term[] readTermArray() throws IOException {
        // Every element is read even after one has failed, so the stream stays aligned; complete
        // stays false once any element is null.
        final Term[] terms = new Term[readInt()];
        boolean complete = true;
        for (int i = 0; i < terms.length; ++i) {
            terms[i] = readTerm();
            complete &= terms[i] != null;
        }
        return complete ? terms : null;
    }

    /**
     * Only classes of the agent packages are built from a save.
     */
    private static <T> Class<? extends T> agentClass(String name, Class<T> type) throws ClassNotFoundException {
        // The prefix is checked before Class.forName, so no class outside the agent packages is
        // loaded. Loading with initialize false leaves static initialisers to run only when the
        // class is first used.
        if (!name.startsWith("diaspora.agent.")) {
            throw new ClassNotFoundException(name);
        }
        return Class.forName(name, false, AbstractDecoder1.class.getClassLoader()).asSubclass(type);
    }

    protected Equipment readEquipmentItem() throws IOException {
        throw unreadable("Equipment (before version 4)");
    }

    protected GalacticModelSaveData readGalacticModelSaveData() throws IOException {
        // Scanned then detected system uids, then the claims as system uid to faction uid to a
        // long.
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
        // The named objects are the last section, so the final progress line follows them.
        progress("Loaded.\n");
        return namedObjects;
    }

    protected List<String> readStrings() throws IOException {
        final int count = readInt();
        // A LinkedList in file order; elements may be null, since each string has its own presence
        // flag.
        final List<String> values = new LinkedList<String>();
        for (int i = 0; i < count; ++i) {
            values.add(readString());
        }
        return values;
    }

    private Map<String, String> readStringMap() throws IOException {
        // A TreeMap sorted by key; a key repeated in the file keeps its later value.
        final Map<String, String> map = new TreeMap<String, String>();
        final int count = readInt();
        for (int i = 0; i < count; ++i) {
            final String key = readString();
            map.put(key, readString());
        }
        return map;
    }
}
