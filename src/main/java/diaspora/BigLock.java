/*
 * Hands out one static reentrant lock that the game's model classes take around every read and
 * write of shared state.
 */
package diaspora;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one process-wide lock that guards the game's shared model state. It is reentrant, so code
 * holding it may call other code that takes it again.
 */
public final class BigLock {
  private static final ReentrantLock LOCK = new ReentrantLock();

  private BigLock() {
  }

  public static ReentrantLock getLock() {
    return LOCK;
  }
}
