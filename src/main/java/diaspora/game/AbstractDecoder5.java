/*
 * Adds the version 5 faction format on top of AbstractDecoder4. readFaction reads a faction's
 * fields strictly in stream order. Within that order, readFactionRelations,
 * readFactionGovernmentMetrics and readPendingLegislation each read a count followed by that many
 * records. Every record is read in full before its enum name is looked up, so unknown names are
 * dropped without shifting the stream. The only exceptions are a faction's group and government
 * names, which are not caught.
 */
package diaspora.game;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.storyline.Storyline;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AbstractDecoder5 extends AbstractDecoder4 {

    public AbstractDecoder5(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    /**
     * Reads a count, then that many fixed-width records of two longs, three strings and three
     * ints. With a count of 3 where the second type is unknown, the result holds the first and
     * third in stream order. A count of zero or below yields an empty list.
     */
    protected List<PendingLegislation> readPendingLegislation() throws IOException {
        final List<PendingLegislation> pendingLegislations = new LinkedList<>();
        int count = readInt();
        for (int i = 0; i < count; ++i) {
            long issueMillans = readLong();
            long endMillans = readLong();
            String id = readString();
            String type = readString();
            String sponsor = readString();
            int supporters = readInt();
            int signed = readInt();
            int target = readInt();
            // The lookup runs after all eight reads, so skipping a record leaves the stream
            // aligned for the next one.
            try {
                LegislationType legislationType = LegislationType.valueOf(type);
                pendingLegislations.add(new PendingLegislation(issueMillans, endMillans, id, legislationType, sponsor, supporters, signed, target));
            } catch (IllegalArgumentException exception) {
            }
        }
        return pendingLegislations;
    }

    /**
     * The fields must be read in exactly this order because nothing in the stream marks where one
     * field ends. The detailed flag comes from the caller and must match what the writer used, or
     * the optional block below is skipped or misread and every later field is shifted.
     */
    @Override
    protected Faction readFaction(boolean detailed, Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        final String id = readString();
        final long creationTimeMillans = readLong();
        final String name = readString();
        // Unlike the list readers, these two lookups are not caught, so an unrecognised group or
        // government name throws IllegalArgumentException out of the whole load.
        final Group group = Group.valueOf(readString());
        final Government government = Government.valueOf(readString());
        final FactionColours colours = readFactionColours();
        final String allianceId = readString();
        final Map<String, FactionRelation> relations = readFactionRelations();
        final FactionKnowledge knowledge = readFactionKnowledge();
        // The definition set is read first because both variable sets below are decoded against
        // it.
        final FactionVariableDefinitionSet factionVariableDefinitionSet = readFactionVariableDefinitionSet();
        final FactionGlobalVariableSet globalVariableSet = readFactionGlobalVariableSet(factionVariableDefinitionSet);
        final FactionSystemVariableSet systemVariableSet = readFactionSystemVariableSet(factionVariableDefinitionSet);
        final FactionGovernmentMetrics governmentMetrics = readFactionGovernmentMetrics();
        final List<PendingLegislation> pendingLegislations = readPendingLegislation();
        final Faction faction = new Faction(storyline, id, creationTimeMillans, name, group, government, colours, detailed, knowledge, factionVariableDefinitionSet, globalVariableSet, systemVariableSet, governmentMetrics, pendingLegislations);
        // A null alliance id, or one missing from the map, leaves the faction without an alliance.
        // This is also why alliances must be read before any faction.
        if (allianceId != null) {
            final Alliance alliance = alliances.get(allianceId);
            if (alliance != null) {
                faction.setAlliance(alliance);
            }
        }
        faction.setRecoveredRelations(relations);

        // The six AI context blocks follow the faction core in this fixed order, whatever the
        // detailed flag is.
        faction.setAIStringContext(readAIStringContext());
        faction.setAIIntegerContext(readAIIntegerContext());
        faction.setAIStringSetContext(readAIStringSetContext());
        faction.setAIIntegerMapContext(readAIIntegerMapContext());
        faction.setAIIntegerListContext(readAIIntegerListContext());
        faction.setAIDoubleListContext(readAIDoubleListContext());

        // This block exists in the stream only for detailed factions; for others it is absent and
        // reading goes straight on to the fleets.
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
        // The fleets are read last, after the faction exists, because readFleets is handed the new
        // faction.
        faction.setFleets(readFleets(faction));
        faction.setAgents(readAgents());
        return faction;
    }

    /**
     * Collects value pairs into an EnumMap keyed by GovernmentMetric. A name read twice keeps its
     * later value, and unknown names are skipped after their int is read.
     */
    protected FactionGovernmentMetrics readFactionGovernmentMetrics() throws IOException {
        final EnumMap<GovernmentMetric, Integer> metrics = new EnumMap<>(GovernmentMetric.class);
        final int factionGovernmentMetricCount = readInt();
        for (int m = 0; m < factionGovernmentMetricCount; ++m) {
            final String metricName = readString();
            final int metricValue = readInt();
            try {
                metrics.put(GovernmentMetric.valueOf(metricName), metricValue);
            } catch (IllegalArgumentException exception) {
            }
        }
        return new FactionGovernmentMetrics(metrics);
    }

    /**
     * Each relation record holds the other faction's id, an opinion and a level, then three
     * count-prefixed lists: opinion modifiers, treaties, and possible treaties with a BigInteger
     * price. For example, one record with two modifiers, one of them with an unknown trigger,
     * yields one relation holding one modifier.
     */
    @Override
    protected Map<String, FactionRelation> readFactionRelations() throws IOException {
        // The TreeMap keeps relations sorted by the other faction's id. If an id repeats, the
        // later record replaces the earlier one.
        final Map<String, FactionRelation> relations = new TreeMap<>();
        final int recordCount = readInt();
        for (int r = 0; r < recordCount; ++r) {
            final String otherFaction = readString();
            final int opinion = readInt();
            final int level = readInt();
            final List<OpinionModifier> opinionModifiers = new LinkedList<>();
            final int opinionModifierCount = readInt();
            for (int m = 0; m < opinionModifierCount; ++m) {
                final String trigger = readString();
                final int modification = readInt();
                final long timeMillans = readLong();
                try {
                    opinionModifiers.add(new OpinionModifier(OpinionModifierTrigger.valueOf(trigger), modification, timeMillans));
                } catch (IllegalArgumentException exception) {
                }
            }
            final List<Treaty> treaties = new LinkedList<>();
            final int treatyCount = readInt();
            for (int t = 0; t < treatyCount; ++t) {
                final String type = readString();
                final long timeMillans = readLong();
                try {
                    treaties.add(new Treaty(TreatyType.valueOf(type), timeMillans));
                } catch (IllegalArgumentException exception) {
                }
            }
            final List<PossibleTreaty> possibleTreaties = new LinkedList<>();
            final int possibleTreatyCount = readInt();
            for (int t = 0; t < possibleTreatyCount; ++t) {
                final String type = readString();
                final BigInteger price = readBigInteger();
                try {
                    possibleTreaties.add(new PossibleTreaty(TreatyType.valueOf(type), price));
                } catch (IllegalArgumentException exception) {
                }
            }
            // The relation is stored even when all three of its lists came out empty.
            relations.put(otherFaction, new DefaultFactionRelation(opinion, level, opinionModifiers, treaties, possibleTreaties));
        }
        return relations;
    }
}
