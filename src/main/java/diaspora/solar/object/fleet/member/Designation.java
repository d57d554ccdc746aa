/*
 * The two roles a fleet or member can have; the member panel shows the constant's name.
 */
package diaspora.solar.object.fleet.member;

/**
 * The role of a fleet or member. Military bases yield prisoners as loot, others refugees.
 */
public enum Designation {
    Military,
    Civilian
}
