/*
 * Models one resource zone built from an initial configuration. Type, yield and abundance are
 * fixed, while an extraction rate modifier stays open to change by other code. The type selects a
 * raw freight type, and extract wraps a requested volume into a FreightItem whose quality is yield
 * times a location modifier, capped at 100. Ordering, equality and hashing all depend on the uid
 * alone, so zones can serve as keys in both sorted and hashed maps.
 */
package diaspora.resource;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;

public class ResourceZone implements Comparable<ResourceZone>{
	private final String uid;
	private final ResourceType type;
	private final int yield;
	private final int abundance;
	private final long maxDailyExtraction;
	private String description;
	/**
	 * Starts at 1.0 and changes only through the setter. It plays no part in equality, ordering or
	 * hashing.
	 */
	private double extractionRateModifier = 1.0;
	
	private static final double DENSITY_IMPURITIES = 0.8;
	
	public ResourceZone(ResourceZoneInitialConfiguration rZIC) {
		uid = rZIC.getUID();
		type = rZIC.getType();
		yield = rZIC.getYield();
		abundance = rZIC.getAbundance();
		// Example: abundance 3 gives 9 * 2000 = 18000. The square is taken in int and only then
		// widened by the long factor.
		maxDailyExtraction = abundance * abundance * 2000L;
		// Built once here, since type, yield and abundance are final. The text is the type's
		// string followed by "yield/abundance".
		calcDescription();
	}
	private final void calcDescription() {
		description = String.format("%s %d/%d", type, yield, abundance);
	}
	public String getUID() {
		return uid;
	}
	public void setExtractionRateModifier(double extractionRateModifier) {
		this.extractionRateModifier = extractionRateModifier;
	}
	public double getExtractionRateModifier() {
		return extractionRateModifier;
	}
	public int getAbundance() {
		return abundance;
	}
	public ResourceType getType() {
		return type;
	}
	public int getYield() {
		return yield;
	}
	@Override
	public String toString() {
		return description;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Maps each listed ResourceType to its raw freight type. A type not listed falls out of the
	 * switch and throws IllegalArgumentException.
	 */
	public FreightType getFreightType() {
		switch (type) {
		case MINERALS_INDUSTRIAL : return FreightType.RAW_INDUSTRIAL;
		case MINERALS_INORGANIC : return FreightType.RAW_COMPOUNDS_INORGANIC;
		case MINERALS_ORGANIC : return FreightType.RAW_COMPOUNDS_ORGANIC;
		case METALS_FERROUS : return FreightType.RAW_METALS_FERROUS;
		case METALS_NONFERROUS : return FreightType.RAW_METALS_NONFERROUS;
		case METALS_PRECIOUS : return FreightType.RAW_METALS_PRECIOUS;
		case METALS_RARE : return FreightType.RAW_METALS_RARE;
		case METALS_SUPERHEAVY : return FreightType.RAW_METALS_SUPERHEAVY;
		case WATER : return FreightType.RAW_WATER;
		case K_FILAMENTS : return FreightType.RAW_K_FILAMENTS;
		case Q_FILAMENTS : return FreightType.RAW_Q_FILAMENTS;
		case E_FILAMENTS : return FreightType.RAW_E_FILAMENTS;
		case MERCHANDISE_GEMSTONES : return FreightType.RAW_GEMSTONES;
		case MERCHANDISE_MINERALS_ORNAMENTAL : return FreightType.RAW_MINERALS_ORNAMENTAL;
		}
		throw new IllegalArgumentException("Unknown resource type");
	}
	/**
	 * Each case mirrors getFreightType, so the two switches must be kept in step. The volume is
	 * passed through unchanged and only quality is derived.
	 */
	public FreightItem extract(long volume, double locationModifier) {
		// The cast truncates before the cap. Example: yield 80 with modifier 1.5 gives 120, capped
		// to 100. With modifier 0.5 it gives 40.
		int qual = Math.min(100,(int) (yield * locationModifier));
		switch (type) {
		case MINERALS_INDUSTRIAL : return new FreightItem(FreightType.RAW_INDUSTRIAL,new RawResourceFreightSubType(qual),volume);
		case MINERALS_INORGANIC : return new FreightItem(FreightType.RAW_COMPOUNDS_INORGANIC,new RawResourceFreightSubType(qual),volume);
		case MINERALS_ORGANIC : return new FreightItem(FreightType.RAW_COMPOUNDS_ORGANIC,new RawResourceFreightSubType(qual),volume);
		case METALS_FERROUS : return new FreightItem(FreightType.RAW_METALS_FERROUS,new RawResourceFreightSubType(qual),volume);
		case METALS_NONFERROUS : return new FreightItem(FreightType.RAW_METALS_NONFERROUS,new RawResourceFreightSubType(qual),volume);
		case METALS_PRECIOUS : return new FreightItem(FreightType.RAW_METALS_PRECIOUS,new RawResourceFreightSubType(qual),volume);
		case METALS_RARE : return new FreightItem(FreightType.RAW_METALS_RARE,new RawResourceFreightSubType(qual),volume);
		case METALS_SUPERHEAVY : return new FreightItem(FreightType.RAW_METALS_SUPERHEAVY,new RawResourceFreightSubType(qual),volume);
		case WATER : return new FreightItem(FreightType.RAW_WATER,new RawResourceFreightSubType(qual),volume);
		case K_FILAMENTS : return new FreightItem(FreightType.RAW_K_FILAMENTS,new RawResourceFreightSubType(qual),volume);
		case Q_FILAMENTS : return new FreightItem(FreightType.RAW_Q_FILAMENTS,new RawResourceFreightSubType(qual),volume);
		case E_FILAMENTS : return new FreightItem(FreightType.RAW_E_FILAMENTS,new RawResourceFreightSubType(qual),volume);
		case MERCHANDISE_GEMSTONES : return new FreightItem(FreightType.RAW_GEMSTONES,new RawResourceFreightSubType(qual),volume);
		case MERCHANDISE_MINERALS_ORNAMENTAL : return new FreightItem(FreightType.RAW_MINERALS_ORNAMENTAL,new RawResourceFreightSubType(qual),volume);
		}
		throw new IllegalArgumentException("Unknown resource type");
	}
	@Override
	public int compareTo(ResourceZone c) {
		// Short cut for the same instance. Otherwise zones are ordered by uid string alone.
		if (c == this) {
			return 0;
		}
		return uid.compareTo(c.getUID());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Equality by uid alone matches compareTo and hashCode, so sorted and hashed collections
		// treat the same zones as equal.
		if (obj instanceof ResourceZone) {
			ResourceZone p = (ResourceZone) obj;
			return uid.equals(p.getUID());
		}
		return false;
	}
	@Override
	public int hashCode() {
		return uid.hashCode();
	}
	public long getMaxDailyExtraction() {
		return maxDailyExtraction;
	}
}
