/*
 * Agent.setState moves among these states and fires agentStateChanged on each change.
 */
package diaspora.agent;

/**
 * State of an agent: Active while one of its behaviours runs, Idle while none does, Suspended
 * while switched off by the user.
 */
public enum AgentState {
	Active,
	Idle,
	Suspended
}
