/*
 * Holds an immutable pair of type and volume; toString gives, for example, Alloys 5.
 */
package diaspora.freight;

/**
 * A volume of one freight type, as listed in a recipe or manifest.
 */
public class ManifestItem {
	private final FreightType type;
	private final long volume;

	/**
	 * The volume is stored as given, with no check of zero or sign.
	 */
	public ManifestItem(FreightType type, long volume) {
		this.type = type;
		this.volume = volume;
	}

	public FreightType getType() {
		return type;
	}

	public long getVolume() {
		return volume;
	}

	@Override
	public String toString() {
		return type + " " + volume;
	}
}
