/*
 * Declares the display text that a freight subtype gives through getDescription.
 */
package diaspora.freight;

/**
 * Qualifies a freight type, such as the yield of a raw resource or the origin of xenotech. Items
 * merge only when their subtypes are equal, so implementations define equals and hashCode.
 */
public interface FreightSubType {

	public String getDescription();
}
