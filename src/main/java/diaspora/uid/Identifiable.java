/*
 * Exposes the object's unique id through getUID.
 */
package diaspora.uid;

/**
 * An object known by a unique id.
 */
public interface Identifiable {
  String getUID();
}
