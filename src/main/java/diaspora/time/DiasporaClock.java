/*
 * Stores a base game time and the real time at which it was taken. Reading the time adds the
 * elapsed real milliseconds times the rate, unless the clock is paused. Every change of rate or
 * pause state first rebases, so time already elapsed is credited at the old rate and state.
 */
package diaspora.time;

import java.util.HashSet;
import java.util.Set;

/**
 * The game clock. Game time is counted in millans; a day is 2^24 millans and a year (a yan) 2^32.
 * While running, game time advances by the rate for each real millisecond. The clock stands still
 * while any {@link PauseLock} is held, and a new clock starts held by its initial pause, which
 * {@link #release()} lets go.
 */
public class DiasporaClock {
  private static final int MIN_RATE = 1;
  private static final int MAX_RATE = 16384;

  private static final PauseLock INITIAL_PAUSE = new PauseLock("new clock");

  private final Set<PauseLock> pauseLocks = new HashSet<PauseLock>();
  private long baseTimeInMillans;
  private long baseRealMillis;
  private int rate = MIN_RATE;

  /**
   * A paused clock at the given game time.
   */
  public DiasporaClock(long timeInMillans) {
    this.baseTimeInMillans = timeInMillans;
    this.baseRealMillis = realMillis();
    pauseLocks.add(INITIAL_PAUSE);
  }

  public DiasporaClock() {
    this(0);
  }

  protected long realMillis() {
    // Monotonic nanoTime in whole milliseconds, so changes to the system clock do not move game
    // time.
    return System.nanoTime() / 1000000L;
  }

  public synchronized long getTimeInMillans() {
    if (!pauseLocks.isEmpty()) {
      return baseTimeInMillans;
    }
    // At rate 4, 250 ms after the base, a base of 0 reads 1000 millans.
    return baseTimeInMillans + (realMillis() - baseRealMillis) * rate;
  }

  /** Fixes the time reached so far as the new base, before the rate or the pause state changes. */
  private void rebase() {
    long now = realMillis();
    if (pauseLocks.isEmpty()) {
      baseTimeInMillans += (now - baseRealMillis) * rate;
    }
    baseRealMillis = now;
  }

  public synchronized int getRate() {
    return rate;
  }

  public synchronized void setRate(int rate) {
    rebase();
    // Clamped to 1..16384: 0 becomes 1, and 20000 becomes 16384.
    this.rate = Math.max(MIN_RATE, Math.min(MAX_RATE, rate));
  }

  public synchronized boolean isPaused() {
    return !pauseLocks.isEmpty();
  }

  public synchronized void pause(PauseLock lock) {
    rebase();
    pauseLocks.add(lock);
  }

  public synchronized void release(PauseLock lock) {
    rebase();
    // The set is still non-empty during this rebase, so only the real base moves and the paused
    // span is never counted.
    pauseLocks.remove(lock);
  }

  /**
   * Lets go of the pause that a new clock starts with.
   */
  public void release() {
    release(INITIAL_PAUSE);
  }

  /**
   * Game time starts again from zero.
   */
  public synchronized void resetEpoch() {
    baseTimeInMillans = 0;
    baseRealMillis = realMillis();
  }
}
