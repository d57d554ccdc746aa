/*
 * Models a circular orbit around an Orbitable that itself moves over time. At any time the fleet
 * sits at the orbited object's current position plus an offset of orbitRadius. The offset's angle
 * falls steadily, one full turn per orbitPeriod. The orbit circle is built once around the origin
 * and drawn through the orbited object's positional transform, clipped to the viewport.
 * getRecoverableOrbitingConfiguration and RecoverableRelativeOrbitingConfiguration.recover convert
 * to and from a UID form.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.object.Orbitable;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RelativeOrbitingConfiguration implements OrbitingConfiguration {
    private final Orbitable orbiting;
    private final long orbitEpoch;
    private final long orbitPeriod;
    private final double orbitRadius;
    private final double orbitEntryTheta;
    /**
     * A filled circle of orbitRadius centred on (0,0) in the orbited object's local frame; it is
     * reused by every draw and never changes.
     */
    private final Area orbit;
    /**
     * A scratch area that drawSelf resets and refills on every call instead of allocating a new
     * one.
     */
    private final Area areaBuf = new Area();

    public RelativeOrbitingConfiguration(final Orbitable orbiting, final long orbitEpoch, final long orbitPeriod, final double orbitRadius, final double orbitEntryTheta) {
        this.orbiting = orbiting;
        this.orbitEpoch = orbitEpoch;
        this.orbitPeriod = orbitPeriod;
        this.orbitRadius = orbitRadius;
        this.orbitEntryTheta = orbitEntryTheta;
        orbit = new Area(new Ellipse2D.Double(-orbitRadius, -orbitRadius, orbitRadius * 2.0, orbitRadius * 2.0));
    }

    public long getOrbitEpoch() {
        return orbitEpoch;
    }

    public long getOrbitPeriod() {
        return orbitPeriod;
    }

    public double getOrbitRadius() {
        return orbitRadius;
    }

    public double getOrbitEntryTheta() {
        return orbitEntryTheta;
    }

    public String getOrbitableUID() {
        return orbiting.getUID();
    }

    public double getOrbitalPosition(final long time) {
        // orbitPeriod must be nonzero here, because long % 0 throws ArithmeticException. Example:
        // epoch 0, period 100, theta 0, time 25 gives 25 / 100 * 2π = π/2, so the angle is -π/2.
        // For times before the epoch the remainder is negative, so the angle moves above theta.
        return orbitEntryTheta - (double)((time - orbitEpoch) % orbitPeriod) / (double)(orbitPeriod) * Math.PI * 2;
    }

    @Override
    public void getNavigationalConfiguration(final long time, final NavigationalConfiguration navigationalConfiguration) {
        final AffineTransform orbitTransform = orbiting.getPositionalTransform(time);
        final Point2D.Double origin = new Point2D.Double(0, 0);
        // Transforming the origin gives the orbited object's world position at this time.
        orbitTransform.transform(origin, origin);

        //start at the orbited object's location
        final AffineTransform at = AffineTransform.getTranslateInstance(origin.x, origin.y);
        //transform by its location in orbit
        final double position = getOrbitalPosition(time);
        final double x = orbitRadius * Math.cos(position);
        final double y = orbitRadius * Math.sin(position);
        // Translating by the orbited object's position and then by the offset maps (0,0) to their
        // sum.
        at.concatenate(AffineTransform.getTranslateInstance(x, y));

        final Point2D.Double p = new Point2D.Double(0, 0);
        at.transform(p, p);

        navigationalConfiguration.setNullified(false);
        navigationalConfiguration.setX(p.x);
        navigationalConfiguration.setY(p.y);
        // The fleet reports the orbited object's own orbital speed, not a speed derived from this
        // orbit.
        navigationalConfiguration.setSpeed(orbiting.getOrbitalConfiguration().getOrbitalSpeed());
        // The angle decreases over time, so the direction of motion is the radius angle minus π/2.
        // For example, position 0 gives a bearing of -π/2 before normalising.
        navigationalConfiguration.setBearing(Fleet.normalizeAngle(position - Math.PI / 2.0));
    }

    @Override
    public OrbitingConfiguration copy() {
        return new RelativeOrbitingConfiguration(orbiting, orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
    }

    @Override
    public RecoverableRelativeOrbitingConfiguration getRecoverableOrbitingConfiguration() {
        return new RecoverableRelativeOrbitingConfiguration(orbiting.getUID(), orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
    }

    public Orbitable getOrbitable() {
        return orbiting;
    }

    private AffineTransform getOrbitTransform(final long time) {
        return orbiting.getPositionalTransform(time);
    }

    @Override
    public void drawSelf(final Graphics2D g, final long time, final double density, final Rectangle viewport, final Rectangle2D.Double worldViewport) {
        // A period of zero or less draws nothing.
        if(orbitPeriod > 0) {
            final AffineTransform origin = g.getTransform();
            final Stroke originStroke = g.getStroke();
            g.transform(getOrbitTransform(time));

            // The line width is divided by density so it does not grow with density; for example,
            // density 2 gives 0.25.
            g.setStroke(new BasicStroke((float)(0.5 / density)));
            try {
                final AffineTransform worldOnScreen = g.getTransform();
                final AffineTransform screenOnWorld = worldOnScreen.createInverse();
                // The inverse maps the screen viewport into the orbit's local frame so the two can
                // be intersected there.
                final Shape viewortOnWorld = screenOnWorld.createTransformedShape(viewport);

                areaBuf.reset();
                areaBuf.add(orbit);
                areaBuf.intersect(new Area(viewortOnWorld));
                g.draw(areaBuf);
            }
            catch (NoninvertibleTransformException e1) {

                // If the transform cannot be inverted, the viewport cannot be mapped, so the whole
                // orbit is drawn unclipped.
                g.draw(orbit);
            }
            // Restoring the stroke and transform keeps later drawing on the same Graphics2D
            // unaffected.
            g.setStroke(originStroke);
            g.setTransform(origin);
        }
    }
}
