/*
 * A MunitionModel with no stock: both acquire calls succeed for any count and nothing is ever
 * drawn down.
 */
package diaspora.solar.object.fleet.member;

/**
 * Never runs out.
 */
public class InfiniteMunitionModel implements MunitionModel {

    public boolean acquireMirrorField(int count) {
        return true;
    }

    public boolean acquireAblativeArmour(int count) {
        return true;
    }
}
