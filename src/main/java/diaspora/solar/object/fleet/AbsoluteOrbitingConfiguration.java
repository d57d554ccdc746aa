/*
 * Describes a fixed circular orbit about the system origin and turns a game time into a position,
 * speed and bearing for a fleet. getOrbitalPosition gives the angle at a time.
 * getNavigationalConfiguration fills a record supplied by the caller from that angle. drawSelf
 * outlines the circle, clipped to the visible screen area. copy makes an equal orbit with its own
 * drawing buffer. getRecoverableOrbitingConfiguration makes a saveable form that names the orbited
 * object by uid.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.object.SolarObject;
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
import java.awt.geom.Rectangle2D;

/**
 * A circle of fixed radius about the centre of the system, one revolution per orbitPeriod, at
 * orbitEntryTheta at orbitEpoch. The orbited object (a star or resource field centred there, or
 * none) is only recorded.
 */
public class AbsoluteOrbitingConfiguration implements OrbitingConfiguration {
	private final SolarObject orbiting;
	private final long orbitEpoch;
	private final long orbitPeriod;
	private final double orbitEntryTheta;
	private final double orbitRadius;
	private final double orbitSpeed;
	private final Area orbit;
	/**
	 * Reused by every drawSelf call, so one instance must not be drawn from two threads at once.
	 */
	private final Area areaBuf = new Area();

	public AbsoluteOrbitingConfiguration(final SolarObject orbiting, final long orbitEpoch, final long orbitPeriod, final double orbitEntryTheta, final double orbitRadius, final double orbitSpeed) {
		this.orbiting = orbiting;
		this.orbitEpoch = orbitEpoch;
		this.orbitPeriod = orbitPeriod;
		this.orbitEntryTheta = orbitEntryTheta;
		this.orbitRadius = orbitRadius;
		this.orbitSpeed = orbitSpeed;
		// The circle is built once, centred on the origin. drawSelf only clips this fixed Area.
		orbit = new Area(new Ellipse2D.Double(-orbitRadius, -orbitRadius, orbitRadius * 2.0, orbitRadius * 2.0));
	}

	public SolarObject getOrbiting() {
		return orbiting;
	}

	public long getOrbitEpoch() {
		return orbitEpoch;
	}

	public long getOrbitPeriod() {
		return orbitPeriod;
	}

	public double getOrbitEntryTheta() {
		return orbitEntryTheta;
	}

	public double getOrbitRadius() {
		return orbitRadius;
	}

	public double getOrbitSpeed() {
		return orbitSpeed;
	}

	/**
	 * The angle falls as time passes, as in a relative orbit; a period of zero or less holds the
	 * entry angle.
	 */
	public double getOrbitalPosition(final long time) {
		if (orbitPeriod <= 0) {
			return orbitEntryTheta;
		}
		// Elapsed time modulo the period gives the fraction of a turn, which is taken off the
		// entry angle. With period 100, epoch 0, time 250 and entry 0, (250 % 100)/100 is 0.5, so
		// the angle is −π. The result is not normalized. Java's % keeps the sign of the dividend,
		// so a time before the epoch makes the angle rise instead.
		return orbitEntryTheta - (double) ((time - orbitEpoch) % orbitPeriod) / (double) orbitPeriod * Math.PI * 2;
	}

	@Override
	public void getNavigationalConfiguration(final long time, final NavigationalConfiguration navigationalConfiguration) {
		final double position = getOrbitalPosition(time);
		// Clears any earlier nullified mark so the caller reads the values set below.
		navigationalConfiguration.setNullified(false);
		navigationalConfiguration.setX(orbitRadius * Math.cos(position));
		navigationalConfiguration.setY(orbitRadius * Math.sin(position));
		// The speed is the stored value; it is not worked out from the radius and period.
		navigationalConfiguration.setSpeed(orbitSpeed);
		// Because the angle falls over time, the direction of travel is the radius angle minus a
		// quarter turn. That value is folded into [0, 2π).
		navigationalConfiguration.setBearing(Fleet.normalizeAngle(position - Math.PI / 2.0));
	}

	@Override
	public OrbitingConfiguration copy() {
		// The copy has its own Area buffer, so two fleets never share one during drawing.
		return new AbsoluteOrbitingConfiguration(orbiting, orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
	}

	@Override
	public RecoverableAbsoluteOrbitingConfiguration getRecoverableOrbitingConfiguration() {
		// A null orbited object is saved as a null uid.
		return new RecoverableAbsoluteOrbitingConfiguration(orbiting == null ? null : orbiting.getUID(), orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
	}

	@Override
	public void drawSelf(final Graphics2D g, final long time, final double density, final Rectangle viewport, final Rectangle2D.Double worldViewport) {
		// A period of zero or less draws nothing. That is the same case in which the position
		// stays fixed.
		if (orbitPeriod > 0) {
			final Stroke originStroke = g.getStroke();
			// Dividing by density keeps the stroke about half a pixel wide on screen at any zoom.
			g.setStroke(new BasicStroke((float) (0.5 / density)));
			try {
				// Inverting the current transform maps the screen viewport into world coordinates,
				// so only the arc inside it is stroked.
				final AffineTransform screenOnWorld = g.getTransform().createInverse();
				final Shape viewportOnWorld = screenOnWorld.createTransformedShape(viewport);
				areaBuf.reset();
				areaBuf.add(orbit);
				areaBuf.intersect(new Area(viewportOnWorld));
				g.draw(areaBuf);
			}
			catch (NoninvertibleTransformException e) {
				// When the transform cannot be inverted, the whole circle is drawn unclipped.
				g.draw(orbit);
			}
			// The caller's stroke is restored after either branch.
			g.setStroke(originStroke);
		}
	}
}
