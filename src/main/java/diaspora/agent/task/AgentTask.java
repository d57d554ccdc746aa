package diaspora.agent.task;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermParameterized;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

import java.util.Map;

/**
 * An AgentTask accepts a set of {@link Term Terms}, and may
 * generate a {@link FleetTask FleetTask} to be executed by the
 * agent's managing fleet. 
 * 
 *
 */
public interface AgentTask extends TermParameterized{
	/**
	 * Binds the task and its terms to a context and an agent. Call it before evaluate.
	 */
	public void init( DiasporaContext context, Agent agent );
	public void recover( RecoveryYellowPages pages );
	/**
	 * The name of the task, as it should be entered in
	 * scripts.
	 * @return The name
	 */
	public String getName();
	/**
	 * Evaluate an AgentTask, using the Behaviour {@code behaviour}, based on the
	 * Terms provided in the creation of the object (or using Term.init).
	 * @param behaviour Behaviour to evaluate under.
	 * @return The FleetTask implementing this AgentTask, or {@code null} if the
	 * Terms provided are not evaluatable.
	 */
	public FleetTask evaluate( Behaviour behaviour );
	public int getNumberOfTerms();
	public Term[] getTerms();
	/**
	 * Checks whether any term depends on the given name.
	 */
	public boolean depends( String factionVar );
	/**
	 * Returns true if any Term depends on the named faction variable.
	 */
	public boolean dependsFactionVariable( String factionVar );
	/**
	 * Returns a new task built from copies of the terms, or null on failure.
	 */
	public AgentTask copy();
	/**
	 * Returns a new task whose terms are bound to the given fleet, or null on failure.
	 */
	public AgentTask bindFleetClient( Fleet client );
	/**
	 * Editors are keyed by prefix plus term index, and the HTML description is appended to o.
	 */
	public void prepareEditors( String prefix, Map<String, TermEditor> editors, StringBuilder o );
}
