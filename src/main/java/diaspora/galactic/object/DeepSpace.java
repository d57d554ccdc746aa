/*
 * Draws a rogue system on the cluster map and describes it for the info panel. The constructor
 * links the solar model back to this volume and builds a descriptor over it. Both drawing passes
 * check visibility first, so a system the player has not detected draws nothing and cannot be
 * picked. In the foreground pass a small marker and, at enough zoom, a label are drawn at a fixed
 * size on screen, and a hit on either selects the system together with the fleets the player is
 * allowed to see.
 */
package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A rogue system in the deep space between the stars: a black hole or a lone planet. It stays
 * hidden on the cluster map until the player detects it (or in wizard mode), and it has no
 * arterial links.
 */
public class DeepSpace
  extends StealthyVolume
{
  public static final Color FONT_COLOR = new Color(0.6f, 0.6f, 0.6f, 0.5f);
  public static final Color MARKER_COLOR = new Color(0.7f, 0.7f, 0.7f, 0.7f);

  /** The marker radius in screen pixels. */
  private static final double MARKER_RADIUS = 2.0;

  private final SolarModelDescriptor descriptor;

  public DeepSpace(double x, double y, SolarModel solarModel, DiasporaContext context)
  {
    super(x, y, solarModel, context);
    // The model is told its volume here, so the model and this object refer to each other from the
    // start.
    solarModel.setVolume(this);
    this.descriptor = new SolarModelDescriptor(solarModel);
  }

  public boolean isVisible()
  {
    // Either detection by the player or wizard mode makes the system visible.
    return isPlayerDetected() || context.isWizardMode();
  }

  @Override
  public void drawGalacticBackground(Graphics2D g, double zoomFactor, GalacticViewMode visibleState)
  {
    if (isVisible())
    {
      super.drawGalacticBackground(g, zoomFactor, visibleState);
    }
  }

  @Override
  public void drawGalacticForeground(Graphics2D g,
      double zoomFactor,
      Rectangle selectionBounds,
      List<GalacticObject> selectedObjects,
      GalacticViewMode visibleState,
      GalacticObject selectedObject)
  {
    if (!isVisible())
    {
      return;
    }
    boolean doSelect = false;
    AffineTransform originalTransform = g.getTransform();
    g.transform(getGalacticPositionalTransform());
    // The marker and the label keep their size on screen whatever the zoom.
    g.transform(AffineTransform.getScaleInstance(1.0 / zoomFactor, 1.0 / zoomFactor));

    Ellipse2D.Double marker = new Ellipse2D.Double(-MARKER_RADIUS, -MARKER_RADIUS, MARKER_RADIUS * 2, MARKER_RADIUS * 2);
    g.setColor(MARKER_COLOR);
    g.fill(marker);
    // hit tests in device space through the current transform, so the screen-sized marker is
    // picked where it appears; a null selectionBounds means no selection is running.
    doSelect |= (selectionBounds != null && g.hit(selectionBounds, marker, false));

    // Below a zoom of 0.0006 only the marker is drawn, unless this system is the selected one,
    // whose label is always shown.
    if (zoomFactor >= 0.0006 || selectedObject == this)
    {
      FontMetrics fontMetrics = g.getFontMetrics();
      // At a zoom of 0.0024 or more the full name is shown; below that, the brief class is shown
      // with a leading space.
      String displayName = (zoomFactor >= 0.0024) ? this.solarModel.getName() : " " + this.solarModel.getBriefSystem();
      Rectangle2D strBounds = fontMetrics.getStringBounds(displayName, g);
      // The box starts at the marker's edge and pads the text by 2 on each side. A label 30 wide
      // and 12 high gives a box at (2, -14) of 34 by 16, with the text baseline at (4, -2).
      Rectangle2D.Double box = new Rectangle2D.Double(MARKER_RADIUS, -strBounds.getHeight() - 2, strBounds.getWidth() + 4, strBounds.getHeight() + 4);
      doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
      if (selectedObject == this)
      {
        g.setColor(Color.BLACK);
        g.fill(box);
        g.setColor(Color.WHITE);
        g.draw(box);
      }
      // A scanned system is labelled in the scanned colour, and one that is only detected in the
      // fainter FONT_COLOR.
      g.setColor(isPlayerScanned() ? FONT_COLOR_SCANNED : FONT_COLOR);
      g.drawString(displayName, (float) MARKER_RADIUS + 2, -2);
    }

    // The transform is restored before the selection step, which draws nothing, so objects drawn
    // after this one start from the original state.
    g.setTransform(originalTransform);

    if (doSelect)
    {
      selectedObjects.add(this);
      // A monitored system, or wizard mode, exposes every fleet in it to the selection; otherwise
      // only the player's own fleets there are added.
      if (isPlayerMonitored() || context.isWizardMode())
      {
        for (Fleet fleet : this.solarModel.getFleets())
        {
          selectedObjects.add(fleet);
        }
      }
      else
      {
        for (Fleet fleet : this.solarModel.getPlayerFleets())
        {
          selectedObjects.add(fleet);
        }
      }
    }
  }

  @Override
  public boolean isDestroyed()
  {
    return false;
  }

  @Override
  public String[] getDescription(GameState gameState)
  {
    // A scanned system, or any system in wizard mode, gets the full description; otherwise only
    // the two basic lines are given.
    if (isPlayerScanned() || context.isWizardMode())
    {
      return this.descriptor.getScannedDescription();
    }
    return this.descriptor.getBasicDescription();
  }
}
