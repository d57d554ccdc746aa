/*
 * Holds a hull design's names, installation design, mountings and attribute model, none of which
 * change after construction. The size figures are derived from the installation design on each
 * call, so hull modules and volume always agree with what that design holds.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;

/**
 * A faction's design for a hull: its type and class names, the installation it carries, the
 * hardpoints fitted and its performance.
 */
public abstract class HullDesign {

    private final String type;

    private final String typeClass;

    private final InstallationDesign installationDesign;

    private final MountingList mountings;

    private final AttributeModel attributeModel;

    protected HullDesign(String type, String typeClass, InstallationDesign installationDesign, MountingList mountings,
        AttributeModel attributeModel) {
        this.type = type;
        this.typeClass = typeClass;
        this.installationDesign = installationDesign;
        this.mountings = mountings;
        this.attributeModel = attributeModel;
    }

    public String getType() {
        return type;
    }

    public String getTypeClass() {
        return typeClass;
    }

    public InstallationDesign getInstallationDesign() {
        return installationDesign;
    }

    /**
     * The design's own list; members get copies.
     */
    public MountingList getMountings() {
        return mountings;
    }

    public AttributeModel getAttributeModel() {
        return attributeModel;
    }

    public long getHullModules() {
        return installationDesign.getHullModules();
    }

    public long getVolume() {
        // Volume is hull modules times MODULE_VOLUME, worked out on each call, so 40 hull modules
        // give 40 × MODULE_VOLUME.
        return getHullModules() * AbstractFleetMember.MODULE_VOLUME;
    }

    @Override
    public String toString() {
        // Wherever the design is turned into text, only the type appears, without its class.
        return type;
    }
}
