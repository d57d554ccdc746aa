/*
 * Checks that orbiting bodies follow ellipses with their primary at a focus, and move only as the
 * clock's game time moves. A planet orbits the origin and a moon orbits the planet. Each position
 * is found by transforming the origin with the body's positional transform at the clock's current
 * time, while the test sets the clock's real time by hand.
 */
package diaspora.solar.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.VisitablePlanetInitialConfiguration;
import diaspora.resource.IndigenousLife;
import diaspora.time.DiasporaClock;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class OrbitingSolarObjectTest {

  /** A clock whose real time the test moves by hand. */
  private static final class ManualClock extends DiasporaClock {
    long now;

    @Override
    protected long realMillis() {
      return now;
    }
  }

  /**
   * Only the period and the full major and minor axes vary; a null reference puts the primary at
   * the origin.
   */
  private static VisitablePlanet body(String name, long period, int major, int minor, SolarObject reference) {
    return new VisitablePlanet(new VisitablePlanetInitialConfiguration(name, name, period, 0, major, minor, 0.7, 1, 5, 6000,
        Color.GRAY, null, Collections.<VisitablePlanetInitialConfiguration>emptyList(), 0, 290,
        Collections.<ResourceZoneInitialConfiguration>emptyList(), Collections.<IndigenousLife>emptySet()), reference);
  }

  /**
   * The body's position: the origin carried through its transform for the clock's game time.
   */
  private static Point2D.Double at(SolarObject object, DiasporaClock clock) {
    Point2D.Double p = new Point2D.Double();
    object.getPositionalTransform(clock.getTimeInMillans()).transform(p, p);
    return p;
  }

  @Test
  void aPlanetAndItsMoonMoveWithTheClockOnEllipsesAroundTheirPrimaries() {
    // Planet: a = 500, b = 300, so the star at a focus is 900 away at apoapsis and 100 at
    // periapsis. Moon: a = 12.5, b = 10, so 20 and 5 from its planet.
    VisitablePlanet planet = body("planet", 1000, 1000, 600, null);
    VisitablePlanet moon = body("moon", 250, 25, 20, planet);
    ManualClock clock = new ManualClock();

    // The clock starts paused at game time 0.
    assertEquals(900, at(planet, clock).distance(0, 0), 1e-6, "a period starts at apoapsis");
    assertEquals(20, at(moon, clock).distance(at(planet, clock)), 1e-6);

    clock.now = 400;
    assertEquals(900, at(planet, clock).distance(0, 0), 1e-6, "a paused clock holds the planet");

    // Released at real time 400, so real time 900 is game time 500: half the planet's period and
    // two full moon periods.
    clock.release();
    clock.now = 900;
    assertEquals(100, at(planet, clock).distance(0, 0), 1e-6, "half a period on, at periapsis");
    assertEquals(20, at(moon, clock).distance(at(planet, clock)), 1e-6, "the moon goes round twice meanwhile");

    // Game time 625 is 2.5 moon periods, which puts the moon at periapsis, 5 from its planet.
    clock.now = 1025;
    assertEquals(5, at(moon, clock).distance(at(planet, clock)), 1e-6, "the moon keeps to its own period");
  }
}
