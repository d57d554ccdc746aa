/*
 * Turns the agent's JumpTo instruction into a fleet task: the single system term is evaluated to a
 * target system, and the managed fleet either idles, if it is already there, or gets a general
 * jump route. The default constructor fills the one slot with a SystemConstant so the term editor
 * has something to edit.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * A task which instructs a fleet to jump to a system.
 */
public class JumpToAgentTask extends AbstractAgentTask {

	public JumpToAgentTask() {
		this(new Term[1]);
		terms[0] = new SystemConstant();
	}

	public JumpToAgentTask(Term[] terms) {
		super(terms);
	}

	public int getNumberOfTerms() { return 1; }

	/**
	 * Only index 0 is valid, as getNumberOfTerms reports one term, so any other index yields null.
	 */
	public TermType getTermType(int termIndex) {
		switch (termIndex) {
		case 0:
			return TermType.System;
		default:
			return null;
		}
	}

	public String toString() { return String.format("%s( %s )", getName(), terms[0]); }

	public String getName() { return "JumpTo"; }

	public FleetTask evaluate(Behaviour context) {
		SystemTerm systemTerm = (SystemTerm) terms[0];
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate();

		// A fleet that is gone or a system term that resolves to nothing gives no task at all.
		if (fleet == null || system == null) {
			return null;
		} else {
			// check if already in destination system
			// if so return the fleet's idle task
			if (fleet.getSolarModel() == system) {
				return fleet.getIdleTask(context);
			} else {
				// Null goes in the slot where MoveToAgentTask passes the task to run on arrival,
				// so the jump has nothing chained after it.
				return fleet.calculateGeneralJump(system, null, context);
			}
		}
	}
}
