/*
 * Enumerates resource kinds, each with a display phrase and a rarity flag fixed at declaration.
 */
package diaspora.resource;

/**
 * Kind of resource found in a resource zone. toString gives the display name.
 */
public enum ResourceType {
	METALS_FERROUS ("ferrous metals", false),
	METALS_NONFERROUS ("non-ferrous metals", false),
	METALS_PRECIOUS ("precious metals", false),
	/**
	 * Rare are the rare and superheavy metals, the three filaments and the two merchandise types;
	 * the rest are not.
	 */
	METALS_RARE ("rare metals", true),
	METALS_SUPERHEAVY ("superheavy metals", true),
	MINERALS_INDUSTRIAL ("industrial minerals", false),
	MINERALS_INORGANIC ("inorganic minerals", false),
	MINERALS_ORGANIC ("organic minerals", false),
	WATER ("water", false),
	K_FILAMENTS ("K-filaments", true),
	Q_FILAMENTS ("Q-filaments", true),
	E_FILAMENTS ("E-filaments", true),
	MERCHANDISE_GEMSTONES ("gemstones", true),
	MERCHANDISE_MINERALS_ORNAMENTAL ("ornamental minerals", true);
	/**
	 * toString returns this phrase, so use name() for a stable key.
	 */
	private final String name;
	private final boolean rare;
	/**
	 * Both values are fixed per constant; the phrase is kept exactly as given, including the
	 * capitals in the filament names.
	 */
	private ResourceType(String name, boolean rare) {
		this.name = name;
		this.rare = rare;
	}
	/**
	 * Rare types are noted in the remarks of the fields and planets that hold them.
	 */
	public boolean isRare() {
		return rare;
	}
	@Override
	public String toString() {
		return name;
	}
}
