package diaspora.faction;

/**
 * Supplies a faction controller with the faction names it needs, such as the new name a faction
 * takes when it reforms its government.
 */
public interface FactionNameFactory {
	/**
	 * The name of the faction under the given government.
	 */
	String getFactionName(Government government);
}
