package diaspora.game;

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
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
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

/**
 * Writes the sections of a save file, big-endian as DataOutputStream does. Strings may be null:
 * each is a presence flag, then its modified UTF-8. Each section has a matching reader in the
 * decoders.
 */
public abstract class AbstractEncoder {
    /** The storyline type written before the storyline state. */
    protected static final String CLASSIC_STORYLINE = "Classic";

    private final DataOutputStream out;
    protected final GameProgressDialog progressDialog;

    public AbstractEncoder(OutputStream outputStream, GameProgressDialog progressDialog) {
        this.out = new DataOutputStream(outputStream);
        this.progressDialog = progressDialog;
    }

    protected void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    protected void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    protected void writeFloat(float value) throws IOException {
        out.writeFloat(value);
    }

    protected void writeDouble(double value) throws IOException {
        out.writeDouble(value);
    }

    protected void writeBoolean(boolean value) throws IOException {
        out.writeBoolean(value);
    }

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
        byte[] bytes = value.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    protected void writeGalaxyGeneratorKey(GalaxyGeneratorKey key) throws IOException {
        writeInt(key.getVersion());
        writeLong(key.getSeed());
        writeInt(key.getTotalSolarSystems());
    }

    /**
     * The storyline type, then its AI integer and string-set contexts.
     */
    protected void writeStoryline(Storyline storyline) throws IOException {
        progress("Saving storyline...\n");
        writeString(CLASSIC_STORYLINE);
        writeAIIntegerContext(storyline.getAIIntegerContext());
        writeAIStringSetContext(storyline.getAIStringSetContext());
    }

    protected void writeUIDManager(UIDManager uidManager) throws IOException {
        writeLong(uidManager.getNextFleet());
        writeLong(uidManager.getNextShip());
        writeLong(uidManager.getNextBehaviour());
    }

    /**
     * The extraction rate of each zone worked so far, by zone uid.
     */
    protected void writeResourceZoneManager(ResourceZoneManager manager) throws IOException {
        Map<String, ResourceZoneActivity> activities = manager.getRecoverableResourceZoneActivity();
        writeInt(activities.size());
        for (Map.Entry<String, ResourceZoneActivity> entry : activities.entrySet()) {
            writeString(entry.getKey());
            writeDouble(entry.getValue().getCurrentExtractionRate());
        }
    }

    protected void writeSettingsManager(SettingsManager manager) throws IOException {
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
        if (progressDialog != null) {
            progressDialog.initProgress(0, factions.size());
        }
        int count = 0;
        for (Faction faction : factions) {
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
        writeString(faction.getGroup().name());
        writeString(faction.getGovernment().name());
        writeInt(faction.getFactionColours().getPrimaryColor().getRGB());
        writeString(faction.getAlliance() == null ? null : faction.getAlliance().getUID());
        writeFactionRelations(faction.getRelations());
        writeFactionKnowledge(faction.getFactionKnowledge());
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
        if (faction.isDetailed()) {
            writeStringMap(faction.getRouteConstraints());
            writeFactionFreightStoreLimits(faction.getFreightStoreLimits());
            writeUnsupported(faction.getShipDesigns(), "ship designs");
            writeUnsupported(faction.getStructureDesigns(), "structure designs");
            writeStringMap(faction.getFleetSystemSightings());
            writeBigInteger(faction.getDrams());
            writeFactionDemands(faction.getDemandsList());
            writeFactionCorrespondence(faction.getMessages());
        }
        writeUnsupported(faction.getFleets(), "fleets");
        writeUnsupported(faction.getAgentsSet(), "agents");
    }

    /**
     * Records of these kinds have no layout yet: an empty collection is written as a zero count,
     * and anything else stops the save, leaving the last good save in place.
     */
    private void writeUnsupported(Collection<?> values, String kind) throws IOException {
        if (values != null && !values.isEmpty()) {
            throw new IOException("Saving " + kind + " is not supported yet");
        }
        writeInt(0);
    }

    /**
     * Flags before influence: the reader hands them to DefaultFactionRelation in that order.
     */
    protected void writeFactionRelations(Map<String, FactionRelation> relations) throws IOException {
        writeInt(relations.size());
        for (Map.Entry<String, FactionRelation> entry : relations.entrySet()) {
            final FactionRelation relation = entry.getValue();
            writeString(entry.getKey());
            writeInt(relation.getFlags());
            writeInt(relation instanceof DefaultFactionRelation ? ((DefaultFactionRelation) relation).getInfluence() : 0);
            final Collection<OpinionModifier> modifiers = relation.getOpinionModifiers();
            writeInt(modifiers.size());
            for (OpinionModifier modifier : modifiers) {
                writeString(modifier.getTrigger().name());
                writeInt(modifier.getModifier());
                writeLong(modifier.getTimeMillans());
            }
            final Collection<Treaty> treaties = relation.getActiveTreaties();
            writeInt(treaties.size());
            for (Treaty treaty : treaties) {
                writeString(treaty.getType().name());
                writeLong(treaty.getCreationTimeMillans());
            }
            final Collection<PossibleTreaty> possibleTreaties = relation.getPossibleTreaties();
            writeInt(possibleTreaties.size());
            for (PossibleTreaty treaty : possibleTreaties) {
                writeString(treaty.getType().name());
                writeBigInteger(treaty.getCostDrams() == null ? BigInteger.ZERO : treaty.getCostDrams());
            }
        }
    }

    protected void writeFactionKnowledge(FactionKnowledge knowledge) throws IOException {
        final Map<Proficiency, Number> values = knowledge.getValues();
        writeInt(values.size());
        for (Map.Entry<Proficiency, Number> entry : values.entrySet()) {
            writeString(entry.getKey().name());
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
            writeString(definition.getType() == null ? null : definition.getType().name());
        }
    }

    protected void writeFactionGlobalVariableSet(FactionGlobalVariableSet variables) throws IOException {
        final Map<FactionGlobalVariableKey, ConstantTerm> values = variables.getValues();
        writeInt(values.size());
        for (Map.Entry<FactionGlobalVariableKey, ConstantTerm> entry : values.entrySet()) {
            writeString(entry.getKey().getDefinition().getKey());
            writeConstantTerm(entry.getValue());
        }
    }

    protected void writeFactionSystemVariableSet(FactionSystemVariableSet variables) throws IOException {
        final List<FactionSystemVariable> values = variables.getVariables();
        writeInt(values.size());
        for (FactionSystemVariable variable : values) {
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
        String kind = term.getClass().getSimpleName();
        String text = null;
        double number = 0.0;
        final List<String> list = new ArrayList<String>();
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
                list.add(item.getType().name() + "=" + item.getVolume());
            }
        } else if (!(term instanceof OurFactionConstant || term instanceof ThisFleetConstant || term instanceof LocalSystemConstant)) {
            throw new IOException("Saving " + kind + " terms is not supported");
        }
        writeString(kind);
        writeString(text);
        writeDouble(number);
        writeStrings(list);
    }

    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    protected void writeFactionGovernmentMetrics(FactionGovernmentMetrics metrics) throws IOException {
        final Map<GovernmentMetric, Integer> values = metrics.getMetrics();
        writeInt(values.size());
        for (Map.Entry<GovernmentMetric, Integer> entry : values.entrySet()) {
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
            writeInt(pending.getResistance());
            writeInt(pending.getProbability());
            writeInt(pending.getInfluenceSpent());
        }
    }

    protected void writeAIStringContext(Map<Integer, String> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, String> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeString(entry.getValue());
        }
    }

    protected void writeAIIntegerMapContext(Map<Integer, Map<Integer, Long>> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, Map<Integer, Long>> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeAIIntegerContext(entry.getValue());
        }
    }

    protected void writeAIIntegerListContext(Map<Integer, List<Long>> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, List<Long>> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeInt(entry.getValue().size());
            for (Long value : entry.getValue()) {
                writeLong(value);
            }
        }
    }

    protected void writeAIDoubleListContext(Map<Integer, List<Double>> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, List<Double>> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeInt(entry.getValue().size());
            for (Double value : entry.getValue()) {
                writeDouble(value);
            }
        }
    }

    /**
     * For each limit set its id, then for each freight type with any value: the type name, a mask
     * of the values present (1 limit, 2 import, 4 export, 8 minimum price, 16 maximum price) and
     * all five values, absent ones as zero.
     */
    protected void writeFactionFreightStoreLimits(Map<String, FreightStoreLimits> limits) throws IOException {
        writeInt(limits.size());
        for (FreightStoreLimits limit : limits.values()) {
            writeString(limit.getID());
            final List<FreightType> types = new ArrayList<FreightType>();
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
            int first = 0;
            int second = 0;
            BigInteger required = BigInteger.ZERO;
            BigInteger delivered = BigInteger.ZERO;
            if (model instanceof ContainmentFactionDemandModel) {
                first = ((ContainmentFactionDemandModel) model).getOccupiedSystemLimit();
                second = ((ContainmentFactionDemandModel) model).getCurrentOccupied();
            } else if (model instanceof TributeFactionDemandModel) {
                required = ((TributeFactionDemandModel) model).getRequiredDrams();
                delivered = ((TributeFactionDemandModel) model).getDeliveredDrams();
            }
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
            writeBoolean(message.isImportant());
            writeBoolean(message.isRead());
        }
    }

    protected void writeStringMap(Map<String, String> map) throws IOException {
        writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeString(entry.getKey());
            writeString(entry.getValue());
        }
    }

    protected void writeGalacticModelSaveData(GalacticModelSaveData saveData) throws IOException {
        writeStrings(saveData.getScannedSystemUIDs());
        writeStrings(saveData.getDetectedSystemUIDs());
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
        writeInt(namedObjects.size());
        for (Map.Entry<String, String> entry : namedObjects.entrySet()) {
            writeString(entry.getKey());
            writeString(entry.getValue());
        }
        out.flush();
        progress("Saved.\n");
    }

    protected void writeStrings(Collection<String> values) throws IOException {
        writeInt(values.size());
        for (String value : values) {
            writeString(value);
        }
    }

    protected void writeAIIntegerContext(Map<Integer, Long> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, Long> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeLong(entry.getValue());
        }
    }

    protected void writeAIStringSetContext(Map<Integer, Set<String>> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, Set<String>> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeStrings(entry.getValue());
        }
    }

    private void progress(String text) {
        if (progressDialog != null) {
            progressDialog.appendProgressText(text);
        }
    }
}
