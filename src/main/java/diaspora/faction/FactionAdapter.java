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
 * An empty adapter for the FactionListener interface.
 * 
 */
public class FactionAdapter
	implements FactionListener
{

	/**
	 * Fleet image.
	 * 
	 * @param fleetsArg
	 *            Entire fleet collection, sorted.
	 */
	@Override
	public void factionFleetImage(Faction factionArg, Collection<Fleet> fleetsArg){}

	/**
	 * Added a fleet.
	 * 
	 * @param fleetArg
	 *            The fleet that was added.
	 */
	@Override
	public void factionFleetAdded(Faction factionArg, Fleet fleetArg){}

	/**
	 * Removed a fleet.
	 * 
	 * @param fleetArg
	 *            The fleet that was removed.
	 */
	@Override
	public void factionFleetRemoved(Faction factionArg, Fleet fleetArg, SolarModel solarModelArg){}

	/**
	 * Agent image.
	 * 
	 * @param agentsArg
	 *            Entire agent collection, sorted.
	 */
	@Override
	public void factionAgentImage(Faction factionArg, Collection<Agent> agentsArg){}

	/**
	 * An agent was added.
	 * 
	 * @param agentArg
	 *            The agent that was added.
	 */
	@Override
	public void factionAgentAdded(Faction factionArg, Agent agentArg){}

	/**
	 * An agent was removed.
	 * 
	 * @param agentArg
	 *            The agent that was removed.
	 */
	@Override
	public void factionAgentRemoved(Faction factionArg, Agent agentArg){}
	
	/**
	 * Ship design image.
	 * 
	 * @param shipDesignsArg
	 *            Entire ship design collection, sorted.
	 */
	@Override
	public void factionShipDesignImage(Faction factionArg, Collection<MobileHullDesign> shipDesignsArg){}

	/**
	 * A ship design was added.
	 * 
	 * @param shipDesignArg
	 *            The ship design that was added.
	 */
	@Override
	public void factionShipDesignAdded(Faction factionArg, MobileHullDesign shipDesignArg){}
	
	/**
	 * A ship design was updated.
	 * 
	 * @param shipDesignArg
	 *            The ship design that was updated.
	 */
	@Override
	public void factionShipDesignUpdated(Faction factionArg, MobileHullDesign shipDesignArg){}

	/**
	 * A ship design was removed.
	 * 
	 * @param shipDesignArg
	 *            The ship design that was removed.
	 */
	@Override
	public void factionShipDesignRemoved(Faction factionArg, MobileHullDesign shipDesignArg){}

	/**
	 * Alert image.
	 * 
	 * @param alertsArg
	 *            Entire alert collection, sorted.
	 */
	@Override
	public void factionAlertImage(Faction factionArg, Collection<FactionAlert> alertsArg){}

	/**
	 * An alert was added.
	 * 
	 * @param alertArg
	 *            The alert that was added.
	 */
	@Override
	public void factionAlertAdded(Faction factionArg, FactionAlert alertArg){}

	/**
	 * An alert was removed.
	 * 
	 * @param alertArg
	 *            The alert that was removed.
	 */
	@Override
	public void factionAlertRemoved(Faction factionArg, FactionAlert alertArg){}
	
	/**
	 * Updated Diaspora Drams.
	 * 
	 * @param dramsArg The current amount of Diaspora Drams.
	 */
	@Override
	public void factionDramsUpdated(Faction factionArg, BigInteger dramsArg){}
	
	/**
	 * Structure design image.
	 * 
	 * @param structureDesignsArg
	 *            Entire structure design collection, sorted.
	 */
	@Override
	public void factionStructureDesignImage(Faction factionArg, Collection<StaticHullDesign> structureDesignsArg){}

	/**
	 * A structure design was added.
	 * 
	 * @param structureDesignArg
	 *            The structure design that was added.
	 */
	@Override
	public void factionStructureDesignAdded(Faction factionArg, StaticHullDesign structureDesignArg){}
	
	/**
	 * A structure design was updated.
	 * 
	 * @param structureDesignArg
	 *            The structure design that was updated.
	 */
	@Override
	public void factionStructureDesignUpdated(Faction factionArg, StaticHullDesign structureDesignArg){}

	/**
	 * A structure design was removed.
	 * 
	 * @param structureDesignArg
	 *            The structure design that was removed.
	 */
	@Override
	public void factionStructureDesignRemoved(Faction factionArg, StaticHullDesign structureDesignArg){}
	
	/**
	 * Demand image
	 * 
	 * @param factionDemandsArg
	 *            The faction demands
	 */
	@Override
	public void factionDemandImage(Faction factionArg, Collection<FactionDemand> factionDemandsArg){}

	/**
	 * A faction demand was added.
	 * 
	 * @param factionDemandArg
	 *            The faction demand that was added.
	 */
	@Override
	public void factionDemandAdded(Faction factionArg, FactionDemand factionDemandArg){}

	/**
	 * A faction demand was removed.
	 * 
	 * @param factionDemandArg
	 *            The faction demand that was removed.
	 */
	@Override
	public void factionDemandRemoved(Faction factionArg, FactionDemand factionDemandArg){}
	
	/**
	 * Occupied system image.
	 * 
	 * @param systemsArg
	 *            Entire occupied system collection, sorted.
	 */
	@Override
	public void factionOccupiedSystemImage(Faction factionArg, Collection<SolarModel> systemsArg){}

	/**
	 * An occupied system was added.
	 * 
	 * @param systemArg
	 *            The occupied system that was added.
	 */
	@Override
	public void factionOccupiedSystemAdded(Faction factionArg, SolarModel systemArg){}

	/**
	 * An occupied system was removed.
	 * 
	 * @param systemArg
	 *            The occupied system that was removed.
	 */
	@Override
	public void factionOccupiedSystemRemoved(Faction factionArg, SolarModel systemArg){}
	
	/**
	 * Faction alliance updated.
	 * 
	 * @param allianceArg The faction alliance.
	 */
	@Override
	public void factionAllianceUpdated(Faction factionArg, Alliance allianceArg){}
	
	/**
	 * The full message feed (for Messages)
	 * 
	 * @param messagesArg The messages
	 */
	@Override
	public void factionMessageImage(Faction factionArg, Collection<Message> messagesArg){}
	
	/**
	 * A message was added (for Messages)
	 * 
	 * @param messagesArg The message
	 */
	@Override
	public void factionMessageAdded(Faction factionArg, Message messagesArg){}
	
	/**
	 * A message was removed (for messages)
	 * 
	 * @param messagesArg The message
	 */
	@Override
	public void factionMessageRemoved(Faction factionArg, Message messagesArg){}
	
	/**
	 * The faction name changed.
	 * 
	 */
	@Override
	public void factionNameChanged(Faction factionArg, String newNameArg){}
	
	/**
	 * Receives the full current pending legislation collection. Like every other callback here, it
	 * does nothing. Subclasses override only the events they care about, so each new
	 * FactionListener method needs an empty body here to keep them compiling.
	 */
	@Override
	public void factionPendingLegislationImage(Faction factionArg, Collection<PendingLegislation> pendingLegislationArg){}
	
	/**
	 * The government update is ignored unless a subclass overrides it.
	 */
	@Override
	public void governmentUpdated(Faction factionArg, Government governmentArg){}
}
