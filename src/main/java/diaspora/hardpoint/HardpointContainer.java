/*
 * HardpointViewPanel reads the name-free limits for its summary line. MountingList reads getVolume
 * for the damage chance and calls fireMountsUpdated after each change.
 */
package diaspora.hardpoint;

/**
 * Something that carries a MountingList: it sets the limits the list is fitted against and is
 * told when the mounts change.
 */
public interface HardpointContainer {

    String getName();

    long getVolume();

    MountingList getHardpoints();

    int getHardpointCountLimit();

    long getHardpointVolumeLimit();

    int getSpecifiedHardpointCountLimit();

    long getSpecifiedHardpointVolumeLimit();

    void fireMountsUpdated();
}
