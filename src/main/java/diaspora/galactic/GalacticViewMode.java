/*
 * Lists the ways the cluster map can colour system labels.
 */
package diaspora.galactic;

/**
 * What the colour of a system label shows on the cluster map.
 */
public enum GalacticViewMode {
	Attitude, Faction, Alliance, Remarkable, Scanned
}
