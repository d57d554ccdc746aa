package diaspora.solar.object.fleet;

import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Contract for a fleet's orbit. An instance can be copied, turned into a UID-based recoverable
 * form, and drawn. Its navigational state at a given time is written into a caller-supplied
 * object.
 */
public interface OrbitingConfiguration {
    OrbitingConfiguration copy();
    RecoverableOrbitingConfiguration getRecoverableOrbitingConfiguration();
    void getNavigationalConfiguration(long time, NavigationalConfiguration navigationalConfiguration);
    void drawSelf(Graphics2D g, long time, double scale, Rectangle viewport, final Rectangle2D.Double worldViewport);
}
