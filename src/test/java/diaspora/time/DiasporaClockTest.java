/*
 * Traces DiasporaClock through a subclass whose real time is set by hand. Game time starts paused,
 * advances at the rate from release, freezes while any pause lock is held, caps the rate at 16384
 * and returns to 0 on resetEpoch.
 */
package diaspora.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DiasporaClockTest {

  /** A clock whose real time the test moves by hand. */
  private static final class ManualClock extends DiasporaClock {
    long now;

    @Override
    protected long realMillis() {
      return now;
    }
  }

  @Test
  void timeRunsAtTheRateOnlyWhileNoPauseIsHeld() {
    ManualClock clock = new ManualClock();
    clock.now = 100;
    assertEquals(0, clock.getTimeInMillans(), "a new clock starts paused");

    // Release at real time 100 starts counting at rate 1, so 110 gives 10.
    clock.release();
    clock.now = 110;
    assertEquals(10, clock.getTimeInMillans());

    clock.setRate(4);
    // At rate 4 from real time 110: 10 + 10 × 4 = 50.
    clock.now = 120;
    assertEquals(50, clock.getTimeInMillans());

    PauseLock user = new PauseLock("user");
    PauseLock loading = new PauseLock("loading");
    clock.pause(user);
    clock.pause(loading);
    clock.now = 200;
    clock.release(user);
    assertEquals(50, clock.getTimeInMillans(), "one lock still holds the clock");

    // Both locks were taken at real time 120, and the 80 ms until release do not count, so 201
    // gives 50 + 1 × 4 = 54.
    clock.release(loading);
    clock.now = 201;
    assertEquals(54, clock.getTimeInMillans());

    clock.setRate(100000);
    assertEquals(16384, clock.getRate());
    clock.resetEpoch();
    assertEquals(0, clock.getTimeInMillans());
  }
}
