/*
 * An immutable pair of integer crew skills; the no-argument constructor gives 0 for both.
 */
package diaspora.solar.object.fleet.member;

/**
 * The skill of a member's crew, added to what its equipment gives: targetting against enemy
 * evasion, evasion against enemy targetting.
 */
public class SkillModel {

    private final int targettingSkill;

    private final int evasionSkill;

    public SkillModel() {
        this(0, 0);
    }

    /**
     * Values are stored as given, with no range check.
     */
    public SkillModel(int targettingSkill, int evasionSkill) {
        this.targettingSkill = targettingSkill;
        this.evasionSkill = evasionSkill;
    }

    public int getTargettingSkill() {
        return targettingSkill;
    }

    public int getEvasionSkill() {
        return evasionSkill;
    }
}
