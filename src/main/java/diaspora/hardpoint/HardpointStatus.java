/*
 * MountingList moves mounts between these states in receiveDamage, healAll and destroy.
 */
package diaspora.hardpoint;

/**
 * State of one hardpoint: damage takes an active one out of action until it is healed, and a
 * destroyed one stays destroyed.
 */
public enum HardpointStatus {
    Active,
    Damaged,
    Destroyed
}
