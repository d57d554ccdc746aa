package diaspora.solar.object.fleet.member;

/**
 * Where a member draws its defensive munitions from.
 */
public interface MunitionModel {

    /**
     * @return true if count mirror fields were available and are now used.
     */
    boolean acquireMirrorField(int count);

    /**
     * @return true if count ablative armour units were available and are now used.
     */
    boolean acquireAblativeArmour(int count);
}
