/*
 * Pairs an immutable emplacement with a status that changes as the mount is damaged, healed or
 * destroyed.
 */
package diaspora.hardpoint;

/**
 * One hardpoint: an emplacement (null for an empty mount) and its status.
 */
public class HardpointModel {

    private final Emplacement emplacement;

    private HardpointStatus status;

    public HardpointModel(Emplacement emplacement, HardpointStatus status) {
        this.emplacement = emplacement;
        this.status = status;
    }

    public Emplacement getEmplacement() {
        return emplacement;
    }

    public HardpointStatus getStatus() {
        return status;
    }

    public void setStatus(HardpointStatus status) {
        this.status = status;
    }

    public HardpointModel copy() {
        // The copy shares the same emplacement object but has its own status, so damaging the copy
        // leaves the original unchanged.
        return new HardpointModel(emplacement, status);
    }
}
