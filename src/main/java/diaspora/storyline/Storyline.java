/*
 * Declares what the game asks of a storyline. init takes the context, recover rebuilds scheduled
 * work from the saved AI contexts, and startGame follows recover for a new game only. During play,
 * faction events such as mining, breached demands, hostilities and destruction are reported to it,
 * and getFactionController supplies the AI controllers. The four context getters and setters carry
 * its state to and from a save.
 */
package diaspora.storyline;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;

import java.awt.Component;
import java.util.Map;
import java.util.Set;

/**
 * The scripted side of a game: it creates the controllers of the AI factions, reacts to
 * diplomatic turning points and keeps its own state in AI integer and string-set contexts, which
 * are saved with the game.
 */
public interface Storyline {

	void init(DiasporaContext context);

	/**
	 * Rebuilds the scheduled storyline tasks from the saved AI contexts.
	 */
	void recover(RecoveryYellowPages yellowPages);

	/**
	 * Called once for a new game, after recover.
	 */
	void startGame();

	/**
	 * The knowledge shared by the factions of the given group.
	 */
	FactionKnowledge getGroupFactionKnowledge(Group group);

	/**
	 * A new controller for an AI faction, or null for the player faction.
	 */
	FactionController getFactionController(Faction faction);

	/**
	 * The faction has breached a demand this storyline made of it.
	 */
	void storylineDemandBreached(Faction breachingFaction, FactionDemand demand);

	void factionMining(Faction faction, SolarModel mined);

	/**
	 * Asks the player, over swingObject, whether to mine a system another faction occupies.
	 */
	boolean confirmExtraction(Faction faction, SolarModel mined,
			Component swingObject);

	StorylineConstants getConstants();

	/**
	 * Reports hostilities opened by nominalAggressor against target.
	 */
	void beginHostilies(Faction nominalAggressor, Faction target);

	void factionDestroyed(Faction faction);

	/**
	 * Never null; an unknown key gives an empty set.
	 */
	Set<String> getAIStringSetValues(int key);

	void addAIStringSetValue(int key, String value);

	void removeAIStringSetValue(int key, String value);

	/**
	 * The getters give what is to be saved and the setters replace the storyline's state with what
	 * was loaded; AbstractStoryline copies in both directions.
	 */
	Map<Integer, Long> getAIIntegerContext();

	void setAIIntegerContext(Map<Integer, Long> context);

	Map<Integer, Set<String>> getAIStringSetContext();

	void setAIStringSetContext(Map<Integer, Set<String>> context);

}
