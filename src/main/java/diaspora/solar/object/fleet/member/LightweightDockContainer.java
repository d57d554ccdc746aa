/*
 * Callback a LightweightDockModel makes after add, remove or removeAll changes the docked members.
 */
package diaspora.solar.object.fleet.member;

/**
 * The carrier of a LightweightDockModel, told whenever the docked members change.
 */
public interface LightweightDockContainer {

    void fireDockContentsChanged();
}
