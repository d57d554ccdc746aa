package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.MoveToTask;

/**
 * A task which instructs a fleet to move to a position within a system.
 */
public class MoveToAgentTask extends AbstractAgentTask {

	public MoveToAgentTask() {
		// Slot order is system, x, y, matching getTermType and the casts in evaluate.
		this(new Term[3]);
		terms[0] = new SystemConstant();
		terms[1] = new NumberConstant();
		terms[2] = new NumberConstant();
	}

	public MoveToAgentTask(Term[] terms) {
		super(terms);
	}

	public int getNumberOfTerms() { return 3; }

	public TermType getTermType(int termIndex) {
		switch (termIndex) {
		case 0:
			return TermType.System;
		case 1:
			return TermType.Number;
		case 2:
			return TermType.Number;
		default:
			return null;
		}
	}

	public String toString() {
		return String.format("%s( %s, %s, %s )", getName(), terms[0], terms[1], terms[2]);
	}

	public String getName() { return "MoveTo"; }

	/**
	 * Returns null if the fleet, the system or either coordinate is missing. A point in another
	 * system is reached after a jump there.
	 */
	public FleetTask evaluate(Behaviour context) {
		SystemTerm systemTerm = (SystemTerm) terms[0];
		NumberTerm xTerm = (NumberTerm) terms[1];
		NumberTerm yTerm = (NumberTerm) terms[2];
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate();
		Double x = xTerm.evaluate();
		Double y = yTerm.evaluate();

		// For example, x = 1.5 and y = -2 become a target of (150.0, -200.0). this.context and the
		// Behaviour parameter are different values, and both are handed on.
		if (fleet == null || system == null || x == null || y == null) {
			return null;
		} else {
			// term coordinates are scaled by 100 into task coordinates
			FleetTask task = new MoveToTask(fleet, this.context, context, x * 100.0, y * 100.0, 0.0);
			return system == fleet.getSolarModel() ? task : fleet.calculateGeneralJump(system, task, context);
		}
	}
}
