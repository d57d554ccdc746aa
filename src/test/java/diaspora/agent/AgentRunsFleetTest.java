/*
 * Drives a small game in which an agent of the player's faction manages the escort fleet, and
 * checks what that agent's behaviours do to the fleet. The constructor builds one service with a
 * single-conjunct precondition, a task whose first term is the client, and a postcondition that
 * writes the client into a "visits" belief. Each test advances the game clock with runUntil and
 * then asserts on the behaviours, the agent state and the escort's current task. A test that
 * changes the task or the precondition calls rebindPrecondition before running the clock again.
 */
package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.predicate.True;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.RendezvousAgentTask;
import diaspora.agent.task.TaskEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * An agent of the player's faction managing the Escort Squadron, with one service as the service
 * editor makes it: precondition True(), task Rendezvous( client, manifest, manifest ), and the
 * postcondition visits := client. The agent manager ticks it once a game hour.
 */
class AgentRunsFleetTest {
	private final AgentGame game;
	private final Agent agent = new Agent(new AgentDescriptor("agent1", "Agent 1"));
	private final Service service = new Service(new ServiceDescriptor("service1", "Service 1"));
	/**
	 * Kept as a field so a test can negate it later, even though the service holds it only inside
	 * its one conjunction.
	 */
	private final True precondition = new True();

	AgentRunsFleetTest() throws Exception {
		game = new AgentGame();
		game.player.addAgent(agent);
		game.escort.setAgent(agent);
		Conjunction conjunction = new Conjunction();
		conjunction.add(precondition);
		service.getPrecondition().add(conjunction);
		RendezvousAgentTask task = new RendezvousAgentTask();
		task.setTerm(0, new FleetClient());
		service.setTask(task);
		service.init(game.context, agent);
		// Declares "visits" as a Fleet belief with no value, so the postcondition has a slot to
		// fill and a test can first see it as null.
		agent.getBeliefSet().add("visits", TermType.Fleet, null);
		service.getPostcondition().add("visits", new FleetClient());
		agent.addService(service);
	}

	@Test
	void aBehaviourWhoseConditionHoldsBecomesActiveAndIssuesItsTaskToTheManagedFleet() throws Exception {
		// Without interception polls the rendezvous cannot end, so the task stays on the fleet
		game.context.getInterceptionManager().dispose();
		game.runUntil(AgentGame.HOUR);
		List<Behaviour> behaviours = agent.getBehaviours();
		assertEquals(1, behaviours.size(), "one behaviour for the one other fleet in the system");
		Behaviour behaviour = behaviours.get(0);
		assertSame(game.colony, behaviour.getServiceBinding().getClient());
		assertEquals(BehaviourState.Active, behaviour.getState());
		assertEquals(AgentState.Active, agent.getState());
		assertSame(behaviour, game.escort.getTask().getBehaviour());

		// Negating the only conjunct makes the whole precondition false, and rebindPrecondition
		// applies the change before the second hour's tick.
		precondition.setNegation(true);
		service.rebindPrecondition();
		game.runUntil(2 * AgentGame.HOUR);
		assertTrue(agent.getBehaviours().isEmpty(), "a behaviour whose condition fails is dropped");
		assertEquals(BehaviourState.Inactive, behaviour.getState());
		assertNull(game.escort.getTask(), "and its task withdrawn");
	}

	@Test
	void aCompletedTaskWritesItsPostconditionToTheBeliefSet() throws Exception {
		assertNull(agent.getBeliefSet().get("visits"));
		game.runUntil(AgentGame.HOUR);
		// The interception manager ends the rendezvous on its own thread, polling in real time
		for (int wait = 0; wait < 200 && agent.getBeliefSet().get("visits") == null; wait++) {
			Thread.sleep(50);
		}
		assertSame(game.colony, ((FleetConstant) agent.getBeliefSet().get("visits")).evaluate());
		assertEquals(AgentState.Idle, agent.getState(), "nothing runs until the next tick");
	}

	@Test
	void aMoveToPickedFromTheTaskMenuSendsTheManagedFleetToThePoint() throws Exception {
		// Builds the service's task menu with a no-op callback and clicks each item whose label
		// starts with "MoveTo(". That replaces the service's task, which is read back just below.
		for (Component item : TaskEditorUtil.getTaskPopupMenu(game.context, null, agent, service, context -> { }, null).getComponents()) {
			if (item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith("MoveTo(")) {
				((JMenuItem) item).doClick();
			}
		}
		final AgentTask task = service.getTask();
		assertEquals("MoveTo", task.getName());
		// The point lies in the escort's own system, so no jump is needed and the fleet's first
		// task is the move itself.
		task.setTerm(0, SystemConstant.getConstant(game.escort.getSolarModel()));
		task.setTerm(1, new NumberConstant(200.0));
		service.rebindPrecondition();
		game.runUntil(AgentGame.HOUR);
		assertEquals("move to (20000, 0)", game.escort.getTask().getDescription());
	}

	@ParameterizedTest
	@ValueSource(strings = { "AsteroidOrbit", "FilamentOrbit", "MoveTo" })
	void aFieldOrPointInAnotherSystemIsReachedByAJumpThereFirst(String name) throws Exception {
		// Takes the first system, in the map's iteration order, that is not the escort's and has
		// both an inner asteroid field and a filament field, so every parameterised task kind has
		// a target there. If no such system exists, elsewhere stays null.
		SolarModel elsewhere = null;
		for (SolarModel system : game.model.getSolarModelsByUID().values()) {
			if (elsewhere == null && system != game.escort.getSolarModel() && system.getInnerAsteroidField() != null
				&& system.getFilamentField() != null) {
				elsewhere = system;
			}
		}
		for (Component item : TaskEditorUtil.getTaskPopupMenu(game.context, null, agent, service, context -> { }, null).getComponents()) {
			if (item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith(name + "(")) {
				((JMenuItem) item).doClick();
			}
		}
		final AgentTask task = service.getTask();
		task.setTerm(0, SystemConstant.getConstant(elsewhere));
		// Only AsteroidOrbit is given a belt type as its second term; the other two tasks get just
		// the system term here.
		if (name.equals("AsteroidOrbit")) {
			task.setTerm(1, new AsteroidBeltTypeConstant(ResourceBeltType.Inner));
		}
		service.rebindPrecondition();
		game.runUntil(AgentGame.HOUR);
		// Because the target lies in another system, the first task given to the escort is a jump
		// there rather than the orbit or move itself.
		assertEquals("jump to " + elsewhere.getName(), game.escort.getTask().getDescription());
	}
}
