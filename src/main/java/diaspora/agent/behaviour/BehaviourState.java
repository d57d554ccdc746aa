/*
 * Lists the four states a behaviour can be in; the constants carry no data or methods.
 */
package diaspora.agent.behaviour;

/**
 * State of a behaviour as set by its agent: Active runs its task, Pending is eligible but not
 * chosen, Inactive is ineligible, Suspended is switched off by the user.
 */
public enum BehaviourState {
	Active,
	Pending,
	Inactive,
	Suspended
}
