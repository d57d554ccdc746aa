/*
 * Qualifies xenotech by a Group compared by reference: two subtypes are equal only when they hold
 * the same Group object. Identical references always give equal hashes, so equals and hashCode
 * agree. A null group hashes to 0 and is described as null.
 */
package diaspora.freight;

import diaspora.faction.Group;

/**
 * Origin of salvaged xenotech: the group of the faction it was taken from.
 */
public class XenotechFreightSubType implements FreightSubType {
	private final Group group;

	public XenotechFreightSubType(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	@Override
	public String getDescription() {
		return String.valueOf(group);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XenotechFreightSubType && ((XenotechFreightSubType) obj).group == group;
	}

	@Override
	public int hashCode() {
		return group == null ? 0 : group.hashCode();
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
