/*
 * Equality is identity, so two locks with the same reason are separate holds on the clock.
 */
package diaspora.time;

/**
 * A named hold on the clock: the clock stands still while any pause lock is held.
 */
public class PauseLock {
  private final String reason;

  public PauseLock(String reason) {
    this.reason = reason;
  }

  @Override
  public String toString() {
    return "PauseLock(" + reason + ")";
  }
}
