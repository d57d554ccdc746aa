/*
 * Lists the broad freight classes, each with a display name that toString returns instead of the
 * constant's name; declaration order sets ordinals and compareTo.
 */
package diaspora.freight;

/**
 * Broad class of a freight type, in production-chain order. toString gives the display name.
 */
public enum FreightClass {
	RAW("Raw"),
	REFINED("Refined"),
	CHEMICALS("Chemicals"),
	MATERIALS("Materials"),
	AGRICULTURE("Agriculture"),
	COMPONENTS("Components"),
	PRODUCTS("Products"),
	SUPPLIES("Supplies"),
	MUNITIONS("Munitions"),
	MERCHANDISE("Merchandise"),
	LIVE("Live"),
	XENOTECH("Xenotech");

	private final String name;

	private FreightClass(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
