/*
 * Turns the live game model into a save stream through one DataOutputStream. The helpers at the
 * top write ints, longs, doubles, flagged strings and length-prefixed big integers, and every
 * section writer is built from them, mostly as a count followed by records. Sections nest by
 * calling each other: writeFactions leads into each faction's relations, variables, designs,
 * fleets and agents, and each fleet into its members, installations, orbit and task. Values of
 * many kinds are written as a kind name followed by the same fixed fields for every kind, with
 * defaults filling what a kind lacks. The order of the top-level sections is set by their caller;
 * writeNamedSystems flushes the stream and reports completion, and the optional progress dialog
 * receives text and counts along the way.
 */
package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourServiceBinding;
import diaspora.agent.behaviour.RecoveredBehaviourServiceBinding;
import diaspora.agent.belief.Belief;
import diaspora.agent.condition.Condition;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.postcondition.BeliefChange;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.service.Service;
import diaspora.agent.task.AgentTask;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermParameterized;
import diaspora.agent.term.belief.BeliefTerm;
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
import diaspora.agent.term.variable.global.GlobalVariableTerm;
import diaspora.agent.term.variable.system.FactionSystemVariableTerm;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Proficiency;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightSubType;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.freight.ManifestItem;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.installation.InstallationModuleModel;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.ExportTypesRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.ImportTypesRendezvousAction;
import diaspora.solar.object.fleet.OrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableAbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableRelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.HullDesign;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.MunitionSupply;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.task.FleetTask;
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
import diaspora.uid.UIDManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes the sections of a save file, big-endian as DataOutputStream does. Strings may be null:
 * each is a presence flag, then its modified UTF-8. Each section has a matching reader in the
 * decoders.
 */
public abstract class AbstractEncoder {
    /** The storyline type written before the storyline state. */
    protected static final String CLASSIC_STORYLINE = "Classic";
    /** The kinds of fleet member and orbit written before their fields. */
    protected static final String LIGHTWEIGHT_SHIP = "LightweightShip";
    /**
     * Like LIGHTWEIGHT_SHIP, these are kind strings stored in the stream itself, so renaming one
     * changes the bytes of every save that uses that kind.
     */
    protected static final String LIGHTWEIGHT_BASE = "LightweightBase";
    protected static final String FULL_MEMBER = "Full";
    protected static final String ABSOLUTE_ORBIT = "Absolute";
    protected static final String RELATIVE_ORBIT = "Relative";

    /**
     * Private, so subclasses can only write through the helpers below, which keeps every value in
     * the formats they define.
     */
    private final DataOutputStream out;
    /**
     * May be null; every use below checks for null before calling it.
     */
    protected final GameProgressDialog progressDialog;

    public AbstractEncoder(OutputStream outputStream, GameProgressDialog progressDialog) {
        // Wrapped without a buffer of its own, so each write goes straight through to
        // outputStream; flush is only called in writeNamedSystems.
        this.out = new DataOutputStream(outputStream);
        this.progressDialog = progressDialog;
    }

    /**
     * Four bytes per int; the count in front of every list, map and array in the format goes
     * through here.
     */
    protected void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    protected void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    /**
     * Floats and doubles are written as their IEEE bit patterns, four and eight bytes, so NaN and
     * infinities survive unchanged.
     */
    protected void writeFloat(float value) throws IOException {
        out.writeFloat(value);
    }

    protected void writeDouble(double value) throws IOException {
        out.writeDouble(value);
    }

    /**
     * One byte, 1 for true and 0 for false; this is also the presence flag writeString puts before
     * text.
     */
    protected void writeBoolean(boolean value) throws IOException {
        out.writeBoolean(value);
    }

    /**
     * A null writes one false byte and no text; a value writes a true byte, a two-byte length and
     * its modified UTF-8, so "ab" becomes 1, 0, 2, then the two letters. writeUTF throws
     * UTFDataFormatException when the encoded text is longer than 65535 bytes.
     */
    protected void writeString(String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    /**
     * The two's-complement bytes, after their count.
     */
    protected void writeBigInteger(BigInteger value) throws IOException {
        // toByteArray gives at least one byte and adds a sign byte where needed: 255 gives 0x00
        // 0xFF, so 2 is written before them, and zero gives a single zero byte after count 1.
        byte[] bytes = value.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    protected void writeGalaxyGeneratorKey(GalaxyGeneratorKey key) throws IOException {
        // Three fixed-width values, 16 bytes in all: the int version, the long seed and the int
        // total of solar systems.
        writeInt(key.getVersion());
        writeLong(key.getSeed());
        writeInt(key.getTotalSolarSystems());
    }

    /**
     * The storyline type, then its AI integer and string-set contexts.
     */
    protected void writeStoryline(Storyline storyline) throws IOException {
        progress("Saving storyline...\n");
        // The kind written is always CLASSIC_STORYLINE, whatever class the storyline actually is;
        // only its two AI contexts follow.
        writeString(CLASSIC_STORYLINE);
        writeAIIntegerContext(storyline.getAIIntegerContext());
        writeAIStringSetContext(storyline.getAIStringSetContext());
    }

    protected void writeUIDManager(UIDManager uidManager) throws IOException {
        // Three longs, 24 bytes: the next fleet, ship and behaviour counters, in that order.
        writeLong(uidManager.getNextFleet());
        writeLong(uidManager.getNextShip());
        writeLong(uidManager.getNextBehaviour());
    }

    /**
     * The extraction rate of each zone worked so far, by zone uid.
     */
    protected void writeResourceZoneManager(ResourceZoneManager manager) throws IOException {
        // Only zones present in this map are written, and of each activity only its current
        // extraction rate; any other state a ResourceZoneActivity holds does not go into the save.
        Map<String, ResourceZoneActivity> activities = manager.getRecoverableResourceZoneActivity();
        writeInt(activities.size());
        for (Map.Entry<String, ResourceZoneActivity> entry : activities.entrySet()) {
            writeString(entry.getKey());
            writeDouble(entry.getValue().getCurrentExtractionRate());
        }
    }

    protected void writeSettingsManager(SettingsManager manager) throws IOException {
        // The build rate as a double, then the flags int as it stands, so every bit of it is kept.
        writeDouble(manager.getBuildRate());
        writeInt(manager.getFlags());
    }

    /**
     * Members are not written: each faction record names its alliance.
     */
    protected void writeAlliances(Collection<Alliance> alliances) throws IOException {
        progress("Saving alliances...\n");
        writeInt(alliances.size());
        for (Alliance alliance : alliances) {
            // Each alliance is its uid, name and primary colour as the int getRGB returns, so the
            // colour is stored as one packed int.
            writeString(alliance.getUID());
            writeString(alliance.getName());
            writeInt(alliance.getAllianceColours().getPrimaryColor().getRGB());
        }
    }

    /**
     * A count, then for each faction whether it is the detailed (player) one and its record.
     */
    protected void writeFactions(List<Faction> factions) throws IOException {
        progress("Saving factions...\n");
        writeInt(factions.size());
        // The dialog is optional; with one, its bar runs from 0 to the faction count and moves
        // once per faction written.
        if (progressDialog != null) {
            progressDialog.initProgress(0, factions.size());
        }
        int count = 0;
        for (Faction faction : factions) {
            // The flag goes out before the record because writeFaction writes the detailed block
            // only for detailed factions, so the bytes alone cannot show which form follows.
            writeBoolean(faction.isDetailed());
            writeFaction(faction);
            if (progressDialog != null) {
                progressDialog.updateProgress(++count);
            }
        }
    }

    /**
     * The version 5 faction record, in the order AbstractDecoder5.readFaction reads it.
     */
    protected void writeFaction(Faction faction) throws IOException {
        writeString(faction.getUID());
        writeLong(faction.getCreationTimeMillans());
        writeString(faction.getName());
        // Group and government are stored by enum name, so the text follows the constant's name
        // rather than its ordinal.
        writeString(faction.getGroup().name());
        writeString(faction.getGovernment().name());
        writeInt(faction.getFactionColours().getPrimaryColor().getRGB());
        // Only the alliance uid is stored, null for none; the alliance itself is written in the
        // alliances section.
        writeString(faction.getAlliance() == null ? null : faction.getAlliance().getUID());
        writeFactionRelations(faction.getRelations());
        writeFactionKnowledge(faction.getFactionKnowledge());
        // Definitions go before the global and system variables, whose entries name them only by
        // key.
        final FactionVariableDefinitionSet definitions = faction.getFactionVariableDefinitions();
        writeFactionVariableDefinitionSet(definitions);
        writeFactionGlobalVariableSet(faction.getFactionGlobalVariables());
        writeFactionSystemVariableSet(faction.getFactionSystemVariables());
        writeFactionGovernmentMetrics(faction.getGovernmentMetrics());
        writePendingLegislation(faction.getPendingLegislation());
        writeAIStringContext(faction.getAIStringContext());
        writeAIIntegerContext(faction.getAIIntegerContext());
        writeAIStringSetContext(faction.getAIStringSetContext());
        writeAIIntegerMapContext(faction.getAIIntegerMapContext());
        writeAIIntegerListContext(faction.getAIIntegerListContext());
        writeAIDoubleListContext(faction.getAIDoubleListContext());
        // Present only for factions where isDetailed is true, matching the flag writeFactions put
        // before the record; other factions skip straight to fleets and agents.
        if (faction.isDetailed()) {
            writeStringMap(faction.getRouteConstraints());
            writeFactionFreightStoreLimits(faction.getFreightStoreLimits());
            writeHullDesigns(faction.getShipDesigns());
            writeHullDesigns(faction.getStructureDesigns());
            writeStringMap(faction.getFleetSystemSightings());
            writeBigInteger(faction.getDrams());
            writeFactionDemands(faction.getDemandsList());
            writeFactionCorrespondence(faction.getMessages());
        }
        // Fleets come before agents, which name the fleet they manage by uid.
        writeFleets(faction.getFleets());
        writeAgents(faction.getAgentsSet());
    }

    /**
     * Flags before influence: the reader hands them to DefaultFactionRelation in that order.
     */
    protected void writeFactionRelations(Map<String, FactionRelation> relations) throws IOException {
        writeInt(relations.size());
        for (Map.Entry<String, FactionRelation> entry : relations.entrySet()) {
            final FactionRelation relation = entry.getValue();
            writeString(entry.getKey());
            // Flags and influence are both ints; a relation that is not a DefaultFactionRelation
            // has no influence to give and writes 0.
            writeInt(relation.getFlags());
            writeInt(relation instanceof DefaultFactionRelation ? ((DefaultFactionRelation) relation).getInfluence() : 0);
            final Collection<OpinionModifier> modifiers = relation.getOpinionModifiers();
            writeInt(modifiers.size());
            // Each modifier is its trigger name, its int amount and its time as a long.
            for (OpinionModifier modifier : modifiers) {
                writeString(modifier.getTrigger().name());
                writeInt(modifier.getModifier());
                writeLong(modifier.getTimeMillans());
            }
            final Collection<Treaty> treaties = relation.getActiveTreaties();
            writeInt(treaties.size());
            // Treaties keep only their type name and creation time.
            for (Treaty treaty : treaties) {
                writeString(treaty.getType().name());
                writeLong(treaty.getCreationTimeMillans());
            }
            final Collection<PossibleTreaty> possibleTreaties = relation.getPossibleTreaties();
            writeInt(possibleTreaties.size());
            for (PossibleTreaty treaty : possibleTreaties) {
                writeString(treaty.getType().name());
                // A null cost is written as BigInteger.ZERO, one zero byte after count 1, so null
                // and zero costs come back alike.
                writeBigInteger(treaty.getCostDrams() == null ? BigInteger.ZERO : treaty.getCostDrams());
            }
        }
    }

    protected void writeFactionKnowledge(FactionKnowledge knowledge) throws IOException {
        final Map<Proficiency, Number> values = knowledge.getValues();
        writeInt(values.size());
        for (Map.Entry<Proficiency, Number> entry : values.entrySet()) {
            writeString(entry.getKey().name());
            // Each value goes out as a double whatever Number it is, so an Integer 3 is stored as
            // 3.0.
            writeDouble(entry.getValue().doubleValue());
        }
    }

    /**
     * Key and term type of each variable.
     */
    protected void writeFactionVariableDefinitionSet(FactionVariableDefinitionSet definitions) throws IOException {
        final Collection<FactionVariableDefinition> all = definitions.getDefinitions();
        writeInt(all.size());
        for (FactionVariableDefinition definition : all) {
            writeString(definition.getKey());
            // A definition with no type writes a null string, one false byte.
            writeString(definition.getType() == null ? null : definition.getType().name());
        }
    }

    protected void writeFactionGlobalVariableSet(FactionGlobalVariableSet variables) throws IOException {
        final Map<FactionGlobalVariableKey, ConstantTerm> values = variables.getValues();
        writeInt(values.size());
        for (Map.Entry<FactionGlobalVariableKey, ConstantTerm> entry : values.entrySet()) {
            // The key is stored as its definition's key string, not as a key object; the
            // system-variable set below adds the system uid to the same string.
            writeString(entry.getKey().getDefinition().getKey());
            writeConstantTerm(entry.getValue());
        }
    }

    protected void writeFactionSystemVariableSet(FactionSystemVariableSet variables) throws IOException {
        final List<FactionSystemVariable> values = variables.getVariables();
        writeInt(values.size());
        for (FactionSystemVariable variable : values) {
            // Two strings identify a variable, its definition key and its system's uid, and its
            // value follows as a constant term.
            writeString(variable.getKey().getDefinition().getKey());
            writeString(variable.getKey().getSystem().getSystemUID());
            writeConstantTerm(variable.getTerm());
        }
    }

    /**
     * A kind name, then the value as UIDs, enum names or plain values. Every kind writes the same
     * fields, so a reader can skip a kind it does not know: kind, string, double, string list.
     */
    protected void writeConstantTerm(ConstantTerm term) throws IOException {
        // The kind is the class's simple name, such as "StringConstant", without its package.
        String kind = term.getClass().getSimpleName();
        // Defaults for the fields a kind does not use: null text, 0.0 and an empty list; they are
        // still written, so every term has the same layout.
        String text = null;
        double number = 0.0;
        final List<String> list = new ArrayList<String>();
        // Enum-valued kinds put the constant's name in text, or null when the value is null.
        if (term instanceof AsteroidBeltTypeConstant) {
            text = name(((AsteroidBeltTypeConstant) term).getValue());
        } else if (term instanceof AttitudeConstant) {
            text = name(((AttitudeConstant) term).getValue());
        } else if (term instanceof DesignationConstant) {
            text = name(((DesignationConstant) term).getValue());
        } else if (term instanceof FreightTypeConstant) {
            text = name(((FreightTypeConstant) term).getValue());
        } else if (term instanceof MiningResourceTypeConstant) {
            text = name(((MiningResourceTypeConstant) term).getValue());
        } else if (term instanceof FactionConstant) {
            text = ((FactionConstant) term).getFactionUID();
        } else if (term instanceof FleetConstant) {
            text = ((FleetConstant) term).getFleetUID();
        } else if (term instanceof SystemConstant) {
            text = ((SystemConstant) term).getSystemUID();
        } else if (term instanceof StringConstant) {
            text = ((StringConstant) term).getValue();
        } else if (term instanceof NumberConstant) {
            final Double value = ((NumberConstant) term).getValue();
            text = value == null ? null : "";
            number = value == null ? 0.0 : value;
        } else if (term instanceof OrbitableConstant) {
            text = ((OrbitableConstant) term).getSystemUID();
            list.add(((OrbitableConstant) term).getOrbitableUID());
        } else if (term instanceof FleetListConstant) {
            // A null fleet or system in the list stays as a null entry, so later entries keep
            // their positions.
            for (Fleet fleet : ((FleetListConstant) term).getValue().getFleets()) {
                list.add(fleet == null ? null : fleet.getUID());
            }
        } else if (term instanceof SystemListConstant) {
            for (SolarModel system : ((SystemListConstant) term).getValue().getSystems()) {
                list.add(system == null ? null : system.getUID());
            }
        } else if (term instanceof FreightTypeSetConstant) {
            for (FreightType type : ((FreightTypeSetConstant) term).getValue()) {
                list.add(type.name());
            }
        } else if (term instanceof ManifestConstant) {
            for (ManifestItem item : ((ManifestConstant) term).getValue().getItems()) {
                // Each manifest item becomes "TYPE=volume"; a type named X with volume 40 gives
                // "X=40".
                list.add(item.getType().name() + "=" + item.getVolume());
            }
        } else if (!(term instanceof OurFactionConstant || term instanceof ThisFleetConstant || term instanceof LocalSystemConstant)) {
            throw new IOException("Saving " + kind + " terms is not supported");
        }
        // The same four fields always follow, in this order, whatever the kind.
        writeString(kind);
        writeString(text);
        writeDouble(number);
        writeStrings(list);
    }

    /**
     * Null gives a null string instead of throwing, which lets optional enums go through
     * writeString.
     */
    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    protected void writeFactionGovernmentMetrics(FactionGovernmentMetrics metrics) throws IOException {
        final Map<GovernmentMetric, Integer> values = metrics.getMetrics();
        writeInt(values.size());
        for (Map.Entry<GovernmentMetric, Integer> entry : values.entrySet()) {
            // Metric name, then its int value, one entry per metric in the map.
            writeString(entry.getKey().name());
            writeInt(entry.getValue());
        }
    }

    /**
     * In the order AbstractDecoder5.readPendingLegislation reads them, whatever its names.
     */
    protected void writePendingLegislation(List<PendingLegislation> legislation) throws IOException {
        writeInt(legislation.size());
        for (PendingLegislation pending : legislation) {
            writeLong(pending.getCreatedMillans());
            writeLong(pending.getDeadlineMillans());
            writeString(pending.getPolicy());
            writeString(pending.getType().name());
            writeString(pending.getParameter());
            // Resistance, probability and influence spent are three ints in this fixed order;
            // swapping two here would still read back without error, as all three are ints.
            writeInt(pending.getResistance());
            writeInt(pending.getProbability());
            writeInt(pending.getInfluenceSpent());
        }
    }

    /**
     * Every AI context is an int-keyed map; only the value writer passed in differs.
     */
    protected void writeAIStringContext(Map<Integer, String> context) throws IOException {
        writeIntegerKeyMap(context, this::writeString);
    }

    protected void writeAIIntegerMapContext(Map<Integer, Map<Integer, Long>> context) throws IOException {
        writeIntegerKeyMap(context, this::writeAIIntegerContext);
    }

    protected void writeAIIntegerListContext(Map<Integer, List<Long>> context) throws IOException {
        // Each value is itself a count, then its longs, so a key holding two entries takes 4 + 4 +
        // 16 bytes.
        writeIntegerKeyMap(context, values -> writeCollection(values, this::writeLong));
    }

    protected void writeAIDoubleListContext(Map<Integer, List<Double>> context) throws IOException {
        writeIntegerKeyMap(context, values -> writeCollection(values, this::writeDouble));
    }

    /**
     * For each limit set its id, then for each freight type with any value: the type name, a mask
     * of the values present (1 limit, 2 import, 4 export, 8 minimum price, 16 maximum price) and
     * all five values, absent ones as zero.
     */
    protected void writeFactionFreightStoreLimits(Map<String, FreightStoreLimits> limits) throws IOException {
        // Only the map's values are iterated; each limit set is identified by its own getID, not
        // by the map key.
        writeInt(limits.size());
        for (FreightStoreLimits limit : limits.values()) {
            writeString(limit.getID());
            // The types are collected first because their count must be written before them; a
            // type with all five values null is left out.
            final List<FreightType> types = new ArrayList<FreightType>();
            // Iterates FreightType.values(), so types are written in declaration order.
            for (FreightType type : FreightType.values()) {
                if (limit.getBPLimit(type) != null || limit.getBPImportThreshold(type) != null || limit.getBPExportThreshold(type) != null
                    || limit.getMinPrice(type) != null || limit.getMaxPrice(type) != null) {
                    types.add(type);
                }
            }
            writeInt(types.size());
            for (FreightType type : types) {
                final Integer bpLimit = limit.getBPLimit(type);
                final Integer importThreshold = limit.getBPImportThreshold(type);
                final Integer exportThreshold = limit.getBPExportThreshold(type);
                final Long minPrice = limit.getMinPrice(type);
                final Long maxPrice = limit.getMaxPrice(type);
                writeString(type.name());
                // A limit of 100 and a maximum price of 50 give 1 | 16 = 17, then 100, 0, 0 as
                // ints and 0, 50 as longs; the mask tells a stored 0 from an absent value.
                writeInt((bpLimit != null ? 1 : 0) | (importThreshold != null ? 2 : 0) | (exportThreshold != null ? 4 : 0) | (minPrice != null ? 8 : 0)
                    | (maxPrice != null ? 16 : 0));
                writeInt(bpLimit != null ? bpLimit : 0);
                writeInt(importThreshold != null ? importThreshold : 0);
                writeInt(exportThreshold != null ? exportThreshold : 0);
                writeLong(minPrice != null ? minPrice : 0L);
                writeLong(maxPrice != null ? maxPrice : 0L);
            }
        }
    }

    /**
     * The demand, then its model: the model class kind and type name, then the fields of every
     * kind (message, two counts, two dram sums), so that an unknown kind can be skipped.
     */
    protected void writeFactionDemands(List<FactionDemand> demands) throws IOException {
        writeInt(demands.size());
        for (FactionDemand demand : demands) {
            writeInt(demand.getStorylineID());
            writeLong(demand.getCreatedMillans());
            writeLong(demand.getDeadlineMillans());
            writeLong(demand.getUpdatedMillans());
            writeString(demand.getFactionUID());
            writeString(demand.getReferenceFleetUID());
            writeString(demand.getReferenceSolarModelUID());
            final FactionDemandModel model = demand.getModel();
            // Zero defaults for the fields a model kind does not use.
            int first = 0;
            int second = 0;
            BigInteger required = BigInteger.ZERO;
            BigInteger delivered = BigInteger.ZERO;
            // Containment fills the two counts and tribute the two dram sums; any other model
            // writes zeros and two zero BigIntegers.
            if (model instanceof ContainmentFactionDemandModel) {
                first = ((ContainmentFactionDemandModel) model).getOccupiedSystemLimit();
                second = ((ContainmentFactionDemandModel) model).getCurrentOccupied();
            } else if (model instanceof TributeFactionDemandModel) {
                required = ((TributeFactionDemandModel) model).getRequiredDrams();
                delivered = ((TributeFactionDemandModel) model).getDeliveredDrams();
            }
            // The model's simple class name comes before its type name, then the message and all
            // four value fields.
            writeString(model.getClass().getSimpleName());
            writeString(model.getType().name());
            writeString(model.getMessage());
            writeInt(first);
            writeInt(second);
            writeBigInteger(required);
            writeBigInteger(delivered);
        }
    }

    protected void writeFactionCorrespondence(List<Message> messages) throws IOException {
        writeInt(messages.size());
        for (Message message : messages) {
            writeLong(message.getTimeMillans());
            writeString(message.getSenderUID());
            writeString(message.getSenderName());
            writeString(message.getSubject());
            writeString(message.getBody());
            writeString(message.getFleetUID());
            writeString(message.getSolarModelUID());
            // The two flags close each message; the time and the sender, subject, body and
            // reference strings before them may be null.
            writeBoolean(message.isImportant());
            writeBoolean(message.isRead());
        }
    }

    protected void writeStringMap(Map<String, String> map) throws IOException {
        writeInt(map.size());
        // Keys and values both go through writeString, so either may be null; entries follow the
        // map's iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeString(entry.getKey());
            writeString(entry.getValue());
        }
    }

    /**
     * A count, then each design: type, class, installation design, hardpoints and performance.
     */
    protected void writeHullDesigns(Collection<? extends HullDesign> designs) throws IOException {
        writeCollection(designs, this::writeHullDesign);
    }

    /**
     * Shared by the design lists and by lightweight ships and full members, which embed a design.
     */
    protected void writeHullDesign(HullDesign design) throws IOException {
        writeString(design.getType());
        writeString(design.getTypeClass());
        // The installation design, mountings and attributes follow the type strings in that fixed
        // order.
        writeInstallationDesign(design.getInstallationDesign());
        writeMountingList(design.getMountings());
        writeAttributeModel(design.getAttributeModel());
    }

    /**
     * The section modules, then each equipment design (type, modules) and each factory design
     * (type, modules, specialization).
     */
    protected void writeInstallationDesign(InstallationDesign design) throws IOException {
        // Six section counts as longs, 48 bytes, in this fixed order before the equipment and
        // factory lists.
        writeLong(design.getHullModules());
        writeLong(design.getCargoModules());
        writeLong(design.getDockModules());
        writeLong(design.getShipyardModules());
        writeLong(design.getAccommodationModules());
        writeLong(design.getRecreationModules());
        writeInt(design.getEquipment().size());
        for (EquipmentDesign equipment : design.getEquipment()) {
            writeString(equipment.getType().name());
            writeLong(equipment.getModules());
        }
        writeInt(design.getFactories().size());
        for (FactoryDesign factory : design.getFactories()) {
            writeString(factory.getFactoryType().name());
            writeLong(factory.getModules());
            // Specialization is optional; none writes a null string.
            writeString(name(factory.getSpecialization()));
        }
    }

    /**
     * Each hardpoint: the emplacement type (null for an empty mount), count, points and status.
     */
    protected void writeMountingList(MountingList mountings) throws IOException {
        // MountingList is only iterated, so the hardpoints are copied first to count them before
        // anything is written.
        final List<HardpointModel> hardpoints = new ArrayList<HardpointModel>();
        for (HardpointModel hardpoint : mountings) {
            hardpoints.add(hardpoint);
        }
        writeInt(hardpoints.size());
        for (HardpointModel hardpoint : hardpoints) {
            final Emplacement emplacement = hardpoint.getEmplacement();
            writeString(emplacement == null ? null : emplacement.getType().name());
            // An empty mount writes a null type and zero count and points; the status may be null
            // as well.
            writeInt(emplacement == null ? 0 : emplacement.getCount());
            writeInt(emplacement == null ? 0 : emplacement.getIndividualPoints());
            writeString(name(hardpoint.getStatus()));
        }
    }

    protected void writeAttributeModel(AttributeModel model) throws IOException {
        // Six doubles, 48 bytes, in fixed order; the same block is written for designs, base
        // templates and full-member hulls.
        writeDouble(model.getAcceleration());
        writeDouble(model.getJumpDriveRange());
        writeDouble(model.getSEWRange());
        writeDouble(model.getDredgeFactor());
        writeDouble(model.getInfrastructureFactor());
        writeDouble(model.getWarpBoost());
    }

    /**
     * No skill model is written as no skill.
     */
    protected void writeSkillModel(SkillModel model) throws IOException {
        // A null model writes 0 and 0, so it reads back the same as a model with both skills at
        // zero.
        writeInt(model == null ? 0 : model.getTargettingSkill());
        writeInt(model == null ? 0 : model.getEvasionSkill());
    }

    protected void writeLightweightBaseTemplate(LightweightBaseTemplate template) throws IOException {
        writeString(template.getTemplateID());
        writeString(template.getType());
        writeString(template.getTypeClass());
        writeString(name(template.getDesignation()));
        writeAttributeModel(template.getAttributeModel());
        writeLong(template.getConstructionTimeMillans(null));
        // Twelve proportions go out as twelve doubles, 96 bytes, in exactly this array order, with
        // no count before them.
        final double[] proportions = {template.getCargoProportion(), template.getDockProportion(), template.getShipyardProportion(),
            template.getEquipmentProportion(), template.getAccommodationProportion(), template.getRecreationProportion(),
            template.getIndustrialProportion(), template.getEquipmentArmourProportion(), template.getEquipmentDeflectorFieldProportion(),
            template.getEquipmentDeflectorStabiliserProportion(), template.getEquipmentEPMShellProportion(), template.getEquipmentEPMAgencyProportion()};
        for (double proportion : proportions) {
            writeDouble(proportion);
        }
    }

    protected void writeFleets(Collection<Fleet> fleets) throws IOException {
        writeCollection(fleets, this::writeFleet);
    }

    /**
     * The fleet, its people and stores, its members, its cargo (after the members, whose bays hold
     * it), then where it is: system, position, course, orbit and task. A fleet read but not yet
     * recovered writes what it was read with.
     */
    protected void writeFleet(Fleet fleet) throws IOException {
        writeString(fleet.getUID());
        writeString(fleet.getName());
        writeString(name(fleet.getDesignation()));
        writeInt(fleet.getFlags());
        writeString(fleet.getFreightStoreLimitID());
        writeAIIntegerContext(fleet.getAIIntegerContext());
        writeAIStringContext(fleet.getAIStringContext());
        // Males and females are long arrays, each written as its length and then its values.
        writeLongs(fleet.getMales());
        writeLongs(fleet.getFemales());
        writeLong(fleet.getReplenishments());
        writeLong(fleet.getSpares());
        writeCollection(fleet.getConstituents(), this::writeFleetMember);
        final List<FreightItem> freight = fleet.getFreightStore().getContents();
        writeInt(freight.size());
        for (FreightItem item : freight) {
            final FreightSubType subType = item.getSubType();
            writeString(item.getType().name());
            // Yield for a raw resource, -1 for any other subtype; likewise the xenotech group, or
            // null for any other subtype.
            writeInt(subType instanceof RawResourceFreightSubType ? ((RawResourceFreightSubType) subType).getYield() : -1);
            writeString(subType instanceof XenotechFreightSubType ? name(((XenotechFreightSubType) subType).getGroup()) : null);
            writeLong(item.getVolume());
        }
        // A non-null recovered system uid marks a fleet still holding what it was loaded with; its
        // recovered segments, orbit and task are then written in place of the live ones.
        final boolean recovered = fleet.getRecoveredSolarModelUID() == null;
        // A live fleet writes its system's uid, or null when it has no solar model.
        writeString(recovered ? (fleet.getSolarModel() == null ? null : fleet.getSolarModel().getUID()) : fleet.getRecoveredSolarModelUID());
        writeDouble(fleet.getX());
        writeDouble(fleet.getY());
        writeDouble(fleet.getAngle());
        // On a live fleet the orbit and task can be null; each then writes its none form.
        final OrbitingConfiguration orbit = fleet.getOrbitingConfiguration();
        writeMotionSegments(recovered ? fleet.getMotionSegments() : fleet.getRecoveredMotionSegments());
        writeRecoverableOrbit(recovered ? (orbit == null ? null : orbit.getRecoverableOrbitingConfiguration()) : fleet.getRecoveredOrbitingConfiguration());
        final FleetTask task = fleet.getTask();
        writeRecoverableTask(recovered ? (task == null ? null : task.getRecoverableTask()) : fleet.getRecoveredTask());
    }

    private void writeLongs(long[] values) throws IOException {
        // The length goes first as an int, so an array of 3 takes 4 + 24 bytes.
        writeInt(values.length);
        for (long value : values) {
            writeLong(value);
        }
    }

    /**
     * The kind, then uid, name, designation and damage, then what the kind holds: a lightweight
     * ship its design, skill, hardpoint statuses and munitions; a lightweight base its template,
     * skill and construction; a full member its hull and installation.
     */
    protected void writeFleetMember(FleetMember member) throws IOException {
        // The kind is chosen, and unsupported classes rejected, before any field of the member is
        // written.
        if (member instanceof LightweightMobileFleetMember) {
            writeString(LIGHTWEIGHT_SHIP);
        } else if (member instanceof LightweightBaseFleetMember) {
            writeString(LIGHTWEIGHT_BASE);
        } else if (member instanceof DefaultFleetMember) {
            writeString(FULL_MEMBER);
        } else {
            throw new IOException("Saving " + member.getClass().getSimpleName() + " members is not supported");
        }
        writeLong(member.getUID());
        writeString(member.getName());
        writeString(name(member.getDesignation()));
        writeLong(member.getDamage());
        // Every kind writes its skill model here, before the fields of its own kind.
        writeSkillModel(member.getSkillModel());
        if (member instanceof LightweightMobileFleetMember) {
            final LightweightMobileFleetMember ship = (LightweightMobileFleetMember) member;
            writeHullDesign(ship.getDesign());
            writeMountingList(ship.getHardpoints());
            writeMunitions(ship.getMunitionModel());
        } else if (member instanceof LightweightBaseFleetMember) {
            final LightweightBaseFleetMember base = (LightweightBaseFleetMember) member;
            writeLightweightBaseTemplate(base.getTemplate());
            // Current and desired module counts, then the time construction completes.
            writeLong(base.getModules());
            writeLong(base.getDesiredModules());
            writeLong(base.getConstructionCompletionTimeMillans());
        } else {
            final FleetMemberHullModel hull = ((DefaultFleetMember) member).getHullModel();
            // The hull's simple class name, then a presence flag, so a hull without a design
            // writes no design block.
            writeString(hull.getClass().getSimpleName());
            writeBoolean(hull.getDesign() != null);
            if (hull.getDesign() != null) {
                writeHullDesign(hull.getDesign());
            }
            writeString(hull.getTypeClass());
            writeAttributeModel(hull.getAttributeModel());
            writeMountingList(hull.getMountings());
            // Munitions come after the mountings; an own supply writes its stocks, anything else
            // zeros.
            writeMunitions(hull.getMunitionSupply());
            writeInstallation(hull.getInstallation());
        }
    }

    /**
     * Mirror fields and ablative armour; a member drawing on its faction's stocks holds none.
     */
    private void writeMunitions(MunitionModel munitions) throws IOException {
        // instanceof is false for null, so a missing model also writes 0 and 0.
        final boolean own = munitions instanceof MunitionSupply;
        writeLong(own ? ((MunitionSupply) munitions).getMirrorFields() : 0L);
        writeLong(own ? ((MunitionSupply) munitions).getAblativeArmour() : 0L);
    }

    /**
     * The real estate and each section in allocation order, then the equipment items and the
     * factories.
     */
    protected void writeInstallation(Installation installation) throws IOException {
        // No count is written for the sections, so their number is fixed by what the reading side
        // expects; adding or removing a section changes the format.
        writeModuleModel(installation.getRealEstateModel());
        for (InstallationModuleModel section : installation.getSections()) {
            writeModuleModel(section);
        }
        final List<Equipment> equipment = installation.getEquipmentBayModel().getEquipment();
        writeInt(equipment.size());
        for (Equipment item : equipment) {
            writeEquipmentItem(item);
        }
        final List<Factory> factories = installation.getIndustrialModel().getFactories();
        writeInt(factories.size());
        for (Factory factory : factories) {
            // Every factory is cast to AbstractFactory for its module fields; any other Factory
            // fails with ClassCastException rather than IOException.
            final AbstractFactory built = (AbstractFactory) factory;
            writeString(built.getFactoryType().name());
            writeModuleFields(built.getModules(), built.getSpecifiedModules(), built.getAllocatedModules(), built.getPendingModules(),
                built.getPendingModulesConstructionTimeMillans(), built.getPendingModulesCompletionTimeMillans(), built.isConstructionSuspended());
            // Current and desired specialization, each null when unset, then the manufacturing
            // flag.
            writeString(name(built.getSpecialization()));
            writeString(name(built.getDesiredSpecialization()));
            writeBoolean(built.isManufacturingSuspended());
        }
    }

    /**
     * The version 4 equipment record AbstractDecoder4.readEquipmentItem reads: type, then the
     * module fields.
     */
    protected void writeEquipmentItem(Equipment equipment) throws IOException {
        writeString(equipment.getType().name());
        // The cast gives equipment the same seven module fields as a section; equipment that is
        // not an InstallationModuleModel fails with ClassCastException.
        writeModuleModel((InstallationModuleModel) equipment);
    }

    protected void writeModuleModel(InstallationModuleModel model) throws IOException {
        writeModuleFields(model.getModules(), model.getSpecifiedModules(), model.getAllocatedModules(), model.getPendingModules(),
            model.getPendingModulesConstructionTimeMillans(), model.getPendingModulesCompletionTimeMillans(), model.isConstructionSuspended());
    }

    /**
     * Seven values, six longs and a flag, 49 bytes, shared by sections, equipment and factories.
     */
    private void writeModuleFields(long modules, long specified, long allocated, long pending, long constructionTime, long completionTime,
        boolean suspended) throws IOException {
        writeLong(modules);
        writeLong(specified);
        writeLong(allocated);
        writeLong(pending);
        writeLong(constructionTime);
        writeLong(completionTime);
        writeBoolean(suspended);
    }

    /**
     * A count (0 for none), then each segment: start, duration, start point, bearing, speed and
     * acceleration.
     */
    protected void writeMotionSegments(List<MotionSegment> segments) throws IOException {
        // Null and an empty list both write 0, so the two read back alike.
        writeInt(segments == null ? 0 : segments.size());
        if (segments != null) {
            // Each segment is two longs and five doubles, 56 bytes.
            for (MotionSegment segment : segments) {
                writeLong(segment.getStartTime());
                writeLong(segment.getDuration());
                writeDouble(segment.getStartX());
                writeDouble(segment.getStartY());
                writeDouble(segment.getBearing());
                writeDouble(segment.getStartSpeed());
                writeDouble(segment.getAcceleration());
            }
        }
    }

    /**
     * The kind (null for none), then the fields of every kind: orbited uid, epoch, period, entry
     * angle, radius and speed.
     */
    protected void writeRecoverableOrbit(RecoverableOrbitingConfiguration orbit) throws IOException {
        // The defaults are written for a null orbit too, so every orbit record has the same length
        // whatever its kind.
        String kind = null;
        String uid = null;
        long epoch = 0L;
        long period = 0L;
        double theta = 0.0;
        double radius = 0.0;
        double speed = 0.0;
        if (orbit instanceof RecoverableAbsoluteOrbitingConfiguration) {
            final RecoverableAbsoluteOrbitingConfiguration absolute = (RecoverableAbsoluteOrbitingConfiguration) orbit;
            kind = ABSOLUTE_ORBIT;
            uid = absolute.getOrbitingUID();
            epoch = absolute.getOrbitEpoch();
            period = absolute.getOrbitPeriod();
            theta = absolute.getOrbitEntryTheta();
            radius = absolute.getOrbitRadius();
            speed = absolute.getOrbitSpeed();
        } else if (orbit instanceof RecoverableRelativeOrbitingConfiguration) {
            final RecoverableRelativeOrbitingConfiguration relative = (RecoverableRelativeOrbitingConfiguration) orbit;
            kind = RELATIVE_ORBIT;
            uid = relative.getOrbitingUID();
            epoch = relative.getOrbitEpoch();
            period = relative.getOrbitPeriod();
            theta = relative.getOrbitEntryTheta();
            radius = relative.getOrbitRadius();
        } else if (orbit != null) {
            throw new IOException("Saving " + orbit.getClass().getSimpleName() + " orbits is not supported");
        }
        writeString(kind);
        writeString(uid);
        writeLong(epoch);
        writeLong(period);
        writeDouble(theta);
        writeDouble(radius);
        writeDouble(speed);
    }

    /**
     * The task kind (null for none), then the fields of every kind so that an unknown kind can be
     * skipped: behaviour uid, target uid, text, three numbers, a time, the orbit to enter, the
     * rendezvous action, then the chained task.
     */
    protected void writeRecoverableTask(RecoverableTask task) throws IOException {
        // Unlike an orbit, a null task writes only the null kind and no fields; this null also
        // ends a chain.
        if (task == null) {
            writeString(null);
            return;
        }
        String target = null;
        String text = null;
        double first = 0.0;
        double second = 0.0;
        double third = 0.0;
        long time = 0L;
        OrbitalConfiguration orbit = null;
        RendezvousAction action = null;
        // Each kind fills only the slots it uses; a move-to task, for example, puts x, y and speed
        // in first, second and third and leaves target, text and time at their defaults.
        if (task instanceof RecoverableEnterAsteroidFieldTask) {
            target = ((RecoverableEnterAsteroidFieldTask) task).getFieldUID();
            time = ((RecoverableEnterAsteroidFieldTask) task).getArrivalTime();
        } else if (task instanceof RecoverableInterceptTask) {
            target = ((RecoverableInterceptTask) task).getTargetUID();
            first = ((RecoverableInterceptTask) task).getRange();
        } else if (task instanceof RecoverableJumpTask) {
            target = ((RecoverableJumpTask) task).getDestinationUID();
            text = ((RecoverableJumpTask) task).getRouteConstraint();
        } else if (task instanceof RecoverableMoveToTask) {
            first = ((RecoverableMoveToTask) task).getTargetX();
            second = ((RecoverableMoveToTask) task).getTargetY();
            third = ((RecoverableMoveToTask) task).getTargetSpeed();
        } else if (task instanceof RecoverableRelativeOrbitTask) {
            target = ((RecoverableRelativeOrbitTask) task).getOrbitableUID();
            time = ((RecoverableRelativeOrbitTask) task).getArrivalTime();
        } else if (task instanceof RecoverableRendezvousTask) {
            target = ((RecoverableRendezvousTask) task).getTargetUID();
            first = ((RecoverableRendezvousTask) task).getRange();
            action = ((RecoverableRendezvousTask) task).getAction();
        } else if (task instanceof RecoverableStarOrbitTask) {
            target = ((RecoverableStarOrbitTask) task).getStarUID();
            orbit = ((RecoverableStarOrbitTask) task).getOrbitalConfiguration();
            time = ((RecoverableStarOrbitTask) task).getArrivalTime();
        } else if (!(task instanceof RecoverableStopTask)) {
            throw new IOException("Saving " + task.getClass().getSimpleName() + " tasks is not supported");
        }
        writeString(task.getClass().getSimpleName());
        writeString(task.getBehaviourUID());
        writeString(target);
        writeString(text);
        writeDouble(first);
        writeDouble(second);
        writeDouble(third);
        writeLong(time);
        // The orbit goes as a presence flag, radius and period, zeros when absent.
        writeBoolean(orbit != null);
        writeDouble(orbit == null ? 0.0 : orbit.getOrbitalRadius());
        writeLong(orbit == null ? 0L : orbit.getOrbitalPeriod());
        writeRendezvousAction(action);
        // Recursion writes the chained task as a full record after this one; a jump chained to a
        // stop writes the jump, the stop, then a lone null kind.
        writeRecoverableTask(task.getChainedTask());
    }

    /**
     * The action kind (null for none), then two lists: the freight types of a typed import or
     * export, or the "TYPE=volume" items taken in and given out by a freight exchange.
     */
    protected void writeRendezvousAction(RendezvousAction action) throws IOException {
        final List<String> first = new ArrayList<String>();
        final List<String> second = new ArrayList<String>();
        // Import and export both fill only the first list; the kind name written below tells them
        // apart.
        if (action instanceof ImportTypesRendezvousAction) {
            for (FreightType type : ((ImportTypesRendezvousAction) action).getTypes()) {
                first.add(type.name());
            }
        } else if (action instanceof ExportTypesRendezvousAction) {
            for (FreightType type : ((ExportTypesRendezvousAction) action).getTypes()) {
                first.add(type.name());
            }
        } else if (action instanceof FreightRendezvousAction) {
            // A freight exchange puts its in items in the first list and its out items in the
            // second; a null manifest leaves its list empty.
            addItems(((FreightRendezvousAction) action).getIn(), first);
            addItems(((FreightRendezvousAction) action).getOut(), second);
        }
        // Any other non-null action writes its class name with two empty lists rather than
        // throwing.
        writeString(action == null ? null : action.getClass().getSimpleName());
        writeStrings(first);
        writeStrings(second);
    }

    private static void addItems(Manifest manifest, List<String> items) {
        if (manifest != null) {
            for (ManifestItem item : manifest.getItems()) {
                items.add(item.getType().name() + "=" + item.getVolume());
            }
        }
    }

    protected void writeAgents(Collection<Agent> agents) throws IOException {
        writeCollection(agents, this::writeAgent);
    }

    /**
     * The agent, the fleet it manages, its beliefs, its services and its behaviours.
     */
    protected void writeAgent(Agent agent) throws IOException {
        writeString(agent.getUID());
        writeString(agent.getName());
        writeBoolean(agent.isSuspended());
        final Fleet managing = agent.getManaging();
        // A live managed fleet gives its uid; otherwise the uid the agent was recovered with is
        // written, which may be null.
        writeString(managing != null ? managing.getUID() : agent.getRecoveredManagingUID());
        final Map<String, Belief> beliefs = agent.getBeliefSet().getBeliefs();
        writeInt(beliefs.size());
        // Beliefs follow the map's value order; each has a key, a type name and a flag, and its
        // constant term only when the flag is true.
        for (Belief belief : beliefs.values()) {
            writeString(belief.getKey());
            writeString(name(belief.getType()));
            writeBoolean(belief.getTerm() != null);
            if (belief.getTerm() != null) {
                writeConstantTerm(belief.getTerm());
            }
        }
        final List<Service> services = agent.getServices();
        writeInt(services.size());
        for (Service service : services) {
            writeString(service.getUID());
            writeString(service.getName());
            writeString(name(service.getState()));
            writeBoolean(service.isSuspended());
            // Services write this system term, which behaviours lack; otherwise the two records
            // share their order of fields.
            writeTerm(service.getSystem());
            writeCondition(service.getPrecondition());
            writeAgentTask(service.getTask());
            writeTerm(service.getUtility());
            writeTerm(service.getSwitchingCost());
            writeBeliefChangeSet(service.getPostcondition());
        }
        final List<Behaviour> behaviours = agent.getBehaviours();
        writeInt(behaviours.size());
        for (Behaviour behaviour : behaviours) {
            writeString(behaviour.getUID());
            writeString(behaviour.getName());
            writeString(name(behaviour.getState()));
            writeBoolean(behaviour.isSuspended());
            writeCondition(behaviour.getPrecondition());
            writeAgentTask(behaviour.getTask());
            writeTerm(behaviour.getUtility());
            writeTerm(behaviour.getSwitchingCost());
            writeBeliefChangeSet(behaviour.getPostcondition());
            final BehaviourServiceBinding binding = behaviour.getServiceBinding();
            final RecoveredBehaviourServiceBinding recovered = behaviour.getRecoveredServiceBinding();
            // A live binding wins over a recovered one; with neither, two null strings are
            // written, so every behaviour ends with exactly two strings.
            if (binding != null) {
                writeString(binding.getService().getUID());
                // A binding without a client writes a null client uid.
                writeString(binding.getClient() == null ? null : binding.getClient().getUID());
            } else {
                writeString(recovered == null ? null : recovered.getServiceUID());
                writeString(recovered == null ? null : recovered.getClientUID());
            }
        }
    }

    /**
     * Each conjunction as a list of predicate terms.
     */
    protected void writeCondition(Condition condition) throws IOException {
        // A null condition writes count 0, the same as a condition with no conjunctions.
        final List<Conjunction> conjunctions = condition == null ? new ArrayList<Conjunction>() : condition.getConjunctions();
        writeInt(conjunctions.size());
        for (Conjunction conjunction : conjunctions) {
            final List<Predicate> predicates = conjunction.getPredicates();
            writeInt(predicates.size());
            for (Predicate predicate : predicates) {
                // Predicates are terms, so each goes through writeTerm with its class, key,
                // negation and arguments.
                writeTerm(predicate);
            }
        }
    }

    protected void writeBeliefChangeSet(BeliefChangeSet changes) throws IOException {
        // A null change set writes count 0, like an empty one; each change is its key and its
        // term.
        final Map<String, BeliefChange> all = changes == null ? new TreeMap<String, BeliefChange>() : changes.getChanges();
        writeInt(all.size());
        for (BeliefChange change : all.values()) {
            writeString(change.getKey());
            writeTerm(change.getTerm());
        }
    }

    /**
     * The task class, then its terms; each task kind is built again from its terms.
     */
    protected void writeAgentTask(AgentTask task) throws IOException {
        // Unlike the term, task and model kinds written elsewhere by simple name, this stores the
        // fully qualified class name; a null task writes null and an empty term list.
        writeString(task == null ? null : task.getClass().getName());
        writeTermArray(task == null ? new Term[0] : task.getTerms());
    }

    /**
     * A term of any kind: its class (null for none), the key a belief or variable term reads,
     * whether a predicate is negated, its argument terms, then the constant it holds, if it is one.
     */
    protected void writeTerm(Term term) throws IOException {
        // A null term is one false byte; this is how null arguments and absent utilities or
        // switching costs are kept.
        if (term == null) {
            writeString(null);
            return;
        }
        String key = null;
        // Belief and variable terms supply a key; all other terms write null.
        if (term instanceof BeliefTerm) {
            key = ((BeliefTerm<?>) term).getKey();
        } else if (term instanceof GlobalVariableTerm) {
            key = ((GlobalVariableTerm<?>) term).getKey();
        } else if (term instanceof FactionSystemVariableTerm) {
            key = ((FactionSystemVariableTerm<?>) term).getKey();
        }
        Term[] arguments = new Term[0];
        // A parameterized term writes its own argument terms, and a faction system variable term
        // writes its system term as its single argument.
        if (term instanceof TermParameterized) {
            arguments = ((TermParameterized) term).getTerms();
        } else if (term instanceof FactionSystemVariableTerm) {
            arguments = new Term[] {((FactionSystemVariableTerm<?>) term).getSystem()};
        }
        // A plain constant, for example, writes its full class name, a null key, false, argument
        // count 0, true, then writeConstantTerm's four fields.
        writeString(term.getClass().getName());
        writeString(key);
        // Only predicates can be negated; every other term writes false.
        writeBoolean(term instanceof Predicate && ((Predicate) term).isNegation());
        writeTermArray(arguments);
        writeBoolean(term instanceof ConstantTerm);
        if (term instanceof ConstantTerm) {
            writeConstantTerm((ConstantTerm) term);
        }
    }

    private void writeTermArray(Term[] terms) throws IOException {
        // A null array writes count 0, the same as an empty one; each element goes through
        // writeTerm, so null elements are allowed.
        writeInt(terms == null ? 0 : terms.length);
        if (terms != null) {
            for (Term term : terms) {
                writeTerm(term);
            }
        }
    }

    protected void writeGalacticModelSaveData(GalacticModelSaveData saveData) throws IOException {
        // Scanned and detected system uids as two string lists.
        writeStrings(saveData.getScannedSystemUIDs());
        writeStrings(saveData.getDetectedSystemUIDs());
        // A map of maps: the outer count, then for each outer key the key, its inner count and
        // each inner key with its long; one outer key holding two claims writes 4, the key, 4,
        // then two key and long pairs.
        Map<String, Map<String, Long>> claims = saveData.getSovereigntyClaims();
        writeInt(claims.size());
        for (Map.Entry<String, Map<String, Long>> entry : claims.entrySet()) {
            writeString(entry.getKey());
            writeInt(entry.getValue().size());
            for (Map.Entry<String, Long> claim : entry.getValue().entrySet()) {
                writeString(claim.getKey());
                writeLong(claim.getValue());
            }
        }
    }

    /**
     * Name, then uid, for each named object.
     */
    protected void writeNamedSystems(Map<String, String> namedObjects) throws IOException {
        writeStringMap(namedObjects);
        // Flushing pushes everything written through to outputStream before "Saved." is reported;
        // the stream is not closed here.
        out.flush();
        progress("Saved.\n");
    }

    protected void writeStrings(Collection<String> values) throws IOException {
        // Count, then each string with its presence flag.
        writeCollection(values, this::writeString);
    }

    protected void writeAIIntegerContext(Map<Integer, Long> context) throws IOException {
        writeIntegerKeyMap(context, this::writeLong);
    }

    protected void writeAIStringSetContext(Map<Integer, Set<String>> context) throws IOException {
        writeIntegerKeyMap(context, this::writeStrings);
    }

    /**
     * Writes one value of a record.
     */
    private interface ValueWriter<T> {
        void write(T value) throws IOException;
    }

    /**
     * The count, then each int key followed by its value.
     */
    private <T> void writeIntegerKeyMap(Map<Integer, T> map, ValueWriter<T> writer) throws IOException {
        // Keys are unboxed to int, so a null key throws NullPointerException; entries follow the
        // map's own iteration order, so a TreeMap writes them ascending.
        writeInt(map.size());
        for (Map.Entry<Integer, T> entry : map.entrySet()) {
            writeInt(entry.getKey());
            writer.write(entry.getValue());
        }
    }

    /**
     * The count, then each value.
     */
    private <T> void writeCollection(Collection<? extends T> values, ValueWriter<T> writer) throws IOException {
        // size() is written before the loop, so the collection must not change while this runs, or
        // the count and the records would disagree.
        writeInt(values.size());
        for (T value : values) {
            writer.write(value);
        }
    }

    private void progress(String text) {
        // Text only reaches the dialog when one was given.
        if (progressDialog != null) {
            progressDialog.appendProgressText(text);
        }
    }
}
