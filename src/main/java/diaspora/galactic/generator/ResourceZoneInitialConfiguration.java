/*
 * Holds one resource of a body. getUID builds each zone's key from the body's uid and the type
 * name, so a zone needs no counter of its own.
 */
package diaspora.galactic.generator;

import diaspora.resource.ResourceType;

/**
 * One resource of a planet or field, with its yield and abundance.
 */
public class ResourceZoneInitialConfiguration {
	private final String bodyUID;
	private final ResourceType type;
	private final int yield;
	private final int abundance;

	/**
	 * @param bodyUID the uid of the planet or field; every zone of a body is given the same one
	 */
	public ResourceZoneInitialConfiguration(String bodyUID, ResourceType type, int yield, int abundance) {
		this.bodyUID = bodyUID;
		this.type = type;
		this.yield = yield;
		this.abundance = abundance;
	}

	/**
	 * The body's uid and the resource type: zones are compared by uid alone, and a body holds at
	 * most one zone of each type.
	 */
	public String getUID() {
		// For a body uid "p" and a type named X this gives "p/X".
		return bodyUID + "/" + type.name();
	}

	public ResourceType getType() {
		return type;
	}

	public int getYield() {
		return yield;
	}

	public int getAbundance() {
		return abundance;
	}
}
