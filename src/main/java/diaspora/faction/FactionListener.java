/*
 * Callbacks for observers of one faction. For each collection (fleets, agents, designs, alerts,
 * demands, occupied systems, messages), an Image method delivers the whole set. Added, Updated and
 * Removed methods then report single changes. A listener that keeps its own copy starts from the
 * image and applies the changes after it. Drams, alliance, name and government are single values,
 * each reported by one method.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.Collection;

/**
 * Told of changes to a faction. Each image is sent once when the listener registers.
 */
public interface FactionListener {
	/**
	 * A listener that mirrors fleets should replace its copy here, then apply the added and
	 * removed calls that follow.
	 */
	void factionFleetImage(Faction faction, Collection<Fleet> fleets);

	void factionFleetAdded(Faction faction, Fleet fleet);

	/**
	 * Fleet removal is the only removal that also passes a SolarModel.
	 */
	void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel solarModel);

	void factionAgentImage(Faction faction, Collection<Agent> agents);

	void factionAgentAdded(Faction faction, Agent agent);

	void factionAgentRemoved(Faction faction, Agent agent);

	void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> designs);

	void factionShipDesignAdded(Faction faction, MobileHullDesign design);

	void factionShipDesignUpdated(Faction faction, MobileHullDesign design);

	void factionShipDesignRemoved(Faction faction, MobileHullDesign design);

	void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> designs);

	void factionStructureDesignAdded(Faction faction, StaticHullDesign design);

	void factionStructureDesignUpdated(Faction faction, StaticHullDesign design);

	void factionStructureDesignRemoved(Faction faction, StaticHullDesign design);

	void factionAlertImage(Faction faction, Collection<FactionAlert> alerts);

	void factionAlertAdded(Faction faction, FactionAlert alert);

	void factionAlertRemoved(Faction faction, FactionAlert alert);

	/**
	 * Drams arrive as a BigInteger, the same type DiplomacyPanel compares offer costs against.
	 */
	void factionDramsUpdated(Faction faction, BigInteger drams);

	void factionDemandImage(Faction faction, Collection<FactionDemand> demands);

	void factionDemandAdded(Faction faction, FactionDemand demand);

	void factionDemandRemoved(Faction faction, FactionDemand demand);

	void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> systems);

	void factionOccupiedSystemAdded(Faction faction, SolarModel system);

	void factionOccupiedSystemRemoved(Faction faction, SolarModel system);

	void factionAllianceUpdated(Faction faction, Alliance alliance);

	void factionMessageImage(Faction faction, Collection<Message> messages);

	void factionMessageAdded(Faction faction, Message message);

	void factionMessageRemoved(Faction faction, Message message);

	void factionNameChanged(Faction faction, String name);

	/**
	 * Pending legislation has only an image method, with no added or removed calls. A listener has
	 * to treat each call as a full replacement of its rows, as AbstractFactionTableModel.setData
	 * does.
	 */
	void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> pendingLegislation);

	/**
	 * Unlike the other methods, this one has no faction prefix, and it passes the whole Government
	 * rather than a single change.
	 */
	void governmentUpdated(Faction faction, Government government);
}
