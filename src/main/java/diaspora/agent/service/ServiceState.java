/*
 * Three plain constants with no fields or methods.
 */
package diaspora.agent.service;

/**
 * State of a service: Active while at least one of its behaviours is eligible.
 */
public enum ServiceState {
	Active,
	Inactive,
	Suspended
}
