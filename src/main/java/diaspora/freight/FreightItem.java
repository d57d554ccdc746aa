/*
 * Describes a volume of one freight type, with an optional subtype that keeps items apart when
 * merging. Every field is final, so any change is made by copying with withVolume.
 */
package diaspora.freight;

/**
 * An immutable quantity of one freight type, optionally qualified by a subtype. Volume is in SCU.
 */
public class FreightItem {
	private final FreightType type;
	private final FreightSubType subType;
	private final long volume;

	public FreightItem(FreightType type, long volume) {
		this(type, null, volume);
	}

	public FreightItem(FreightType type, FreightSubType subType, long volume) {
		this.type = type;
		this.subType = subType;
		this.volume = volume;
	}

	public FreightType getType() {
		return type;
	}

	/**
	 * May be null.
	 */
	public FreightSubType getSubType() {
		return subType;
	}

	public long getVolume() {
		return volume;
	}

	public String getDescription() {
		if (subType == null) {
			return type.toString();
		}
		return type + " (" + subType.getDescription() + ")";
	}

	/**
	 * True when both items are the same type and subtype, so their volumes can be merged.
	 */
	public boolean mutableWith(FreightItem item) {
		// Types are compared by identity; a null item never matches.
		if (item == null || item.type != type) {
			return false;
		}
		// A null subtype matches only another null subtype; otherwise the subtype's equals
		// decides.
		return subType == null ? item.subType == null : subType.equals(item.subType);
	}

	/**
	 * The same type and subtype with another volume.
	 */
	public FreightItem withVolume(long volume) {
		// FreightStore uses this for every change of volume, as items cannot be changed in place.
		return new FreightItem(type, subType, volume);
	}

	@Override
	public String toString() {
		return getDescription() + " " + volume;
	}
}
