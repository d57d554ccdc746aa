/*
 * True when both are null, or when a.equals(b) holds.
 */
package diaspora.util;

/**
 * Null-safe equality.
 */
public final class Equals {
  private Equals() {
  }

  public static boolean safeEquals(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
