/*
 * Marks objects with a one-way destroyed state that callers can query.
 */
package diaspora.destructable;

/**
 * Something that can be destroyed once.
 */
public interface Destructable {
  void destroy();

  boolean isDestroyed();
}
