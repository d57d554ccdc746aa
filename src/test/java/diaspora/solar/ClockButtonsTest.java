/*
 * Checks the clock controller's slower, pause and faster buttons against a clock whose real time
 * the test sets by hand. The rate doubles and halves between 1 and 16384, and each rate button
 * disables itself at its bound. Both rate buttons stay disabled while paused, and real time that
 * passes during a pause never reaches game time.
 */
package diaspora.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;

import java.util.TreeMap;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The slower, pause and faster buttons the solar window takes from the clock controller. */
class ClockButtonsTest {

  /** A clock whose real time the test moves by hand. */
  private static final class ManualClock extends DiasporaClock {
    /**
     * The real milliseconds the clock reads; starts at 0.
     */
    long now;

    @Override
    protected long realMillis() {
      return now;
    }
  }

  @Test
  void theButtonsDoubleAndHalveTheRateBetween1And16384AndPauseHoldsTime() {
    // Set before any button is made, so the Swing components can be built without a display.
    System.setProperty("java.awt.headless", "true");
    ManualClock clock = new ManualClock();
    UserClockController controller = new UserClockController();
    controller.init(new DiasporaContext(clock, controller, null, null, null, null, null, null, null, null, null, null, null,
        null, new TreeMap<String, String>(), null, null, null));
    JButton slower = controller.createSlowButton();
    JButton pause = controller.createPauseButton();
    JButton faster = controller.createSpeedButton();
    // The clock starts paused; release lets game time follow real time.
    clock.release();
    assertFalse(slower.isEnabled(), "the rate starts at 1");

    // 14 doublings take the rate from 1 to 2^14 = 16384. The fifteenth click lands on a disabled
    // button, and doClick then does nothing.
    for (int i = 0; i < 15; i++) {
      faster.doClick(0);
    }
    assertEquals(16384, clock.getRate());
    assertFalse(faster.isEnabled());

    pause.doClick(0);
    // Real time moves 1000 ms while paused, yet game time stays at 0.
    clock.now = 1000;
    assertEquals(0, clock.getTimeInMillans(), "pause holds time");
    assertFalse(slower.isEnabled() || faster.isEnabled(), "the rate stays put while paused");

    pause.doClick(0);
    // Only the 1 ms after resuming counts, at rate 16384, giving 1 × 16384.
    clock.now = 1001;
    assertEquals(16384, clock.getTimeInMillans());

    // As above, 14 halvings return the rate to 1, and the last click falls on the disabled slower
    // button.
    for (int i = 0; i < 15; i++) {
      slower.doClick(0);
    }
    assertEquals(1, clock.getRate());
    assertFalse(slower.isEnabled());
    assertTrue(faster.isEnabled());
  }
}
