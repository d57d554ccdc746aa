/*
 * Checks that a faction variable cannot be removed while an agent's service still uses it, and is
 * removed once nothing does. The test builds a headless agent game, gives the player a
 * System-typed variable "destination" with one stored value, and gives an agent a service whose
 * task reads it by name. It tries the removal twice: first while the task uses the variable, then
 * after swapping in a task with no terms.
 */
package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.task.JumpToAgentTask;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.variable.system.SystemFactionVariableTerm;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.system.FactionSystemVariableKey;

import org.junit.jupiter.api.Test;

/**
 * The player's Variables window removes a variable through the faction, which refuses while an
 * agent's service uses it.
 */
class FactionVariableRemovalTest {
	@Test
	void aVariableIsKeptWhileAnAgentsServiceUsesItAndRemovedWithItsValuesOnceNoneDoes() throws Exception {
		final AgentGame game = new AgentGame();
		final Agent agent = new Agent(new AgentDescriptor("agent1", "Agent 1"));
		game.player.addAgent(agent);
		final FactionVariableDefinition destination = new FactionVariableDefinition("destination", TermType.System);
		game.player.getFactionVariableDefinitions().add(destination);
		final SystemConstant here = SystemConstant.getConstant(game.colony.getSolarModel());
		// The stored value is keyed by the definition together with a system, so removing the
		// definition must also clear this entry.
		game.player.getFactionSystemVariables().put(new FactionSystemVariableKey(destination, here), here);
		final Service service = new Service(new ServiceDescriptor("service1", "Service 1"));
		// The term refers to the variable only by the string "destination", so removal has to find
		// users through the name, not through the definition object.
		service.setTask(new JumpToAgentTask(new Term[] {new SystemFactionVariableTerm("destination")}));
		service.init(game.context, agent);
		agent.addService(service);

		// A refused removal returns the agent whose service blocks it. The definition stays in
		// place.
		assertSame(agent, game.player.removeFactionVariable("destination"));
		assertNotNull(game.player.getFactionVariableDefinitions().get("destination"));

		// The new task has no terms, so no service refers to "destination" any more.
		service.setTask(new JumpToAgentTask());
		// A null result means the removal went ahead.
		assertNull(game.player.removeFactionVariable("destination"));
		assertNull(game.player.getFactionVariableDefinitions().get("destination"));
		// The value stored at the start went with the definition, leaving the system variables
		// empty.
		assertTrue(game.player.getFactionSystemVariables().getVariables().isEmpty());
	}
}
