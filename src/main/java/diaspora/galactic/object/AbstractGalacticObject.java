/*
 * Base for objects placed on the cluster map. It fixes the position and the shared game context at
 * construction and leaves the daily upkeep and both drawing passes to subclasses. The position
 * fields are final and protected, so subclasses read them directly and an object never moves on
 * the map once built.
 */
package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.galactic.GalacticViewMode;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A galactic object with a fixed position in the cluster, drawn by the cluster canvas in two
 * passes: every background first (links), then every foreground (bodies and labels).
 */
public abstract class AbstractGalacticObject
  implements GalacticObject
{
  protected final double x;
  protected final double y;
  protected final DiasporaContext context;

  public AbstractGalacticObject(double x, double y, DiasporaContext context)
  {
    this.x = x;
    this.y = y;
    this.context = context;
  }

  public double getX()
  {
    return this.x;
  }

  public double getY()
  {
    return this.y;
  }

  protected ImageIcon getIcon(String path)
  {
    // Icons are fetched by class-path location through the shared IconLoader instead of being
    // loaded here.
    return IconLoader.getIcon(path);
  }

  /**
   * The daily upkeep of the object; nothing schedules it yet, as volumes need none.
   */
  public abstract void dailyTick();

  /**
   * Draws in cluster coordinates; strokes are divided by the zoom factor to keep their width on
   * screen.
   */
  public abstract void drawGalacticBackground(Graphics2D g, double zoomFactor, GalacticViewMode visibleState);

  /**
   * Draws in cluster coordinates. If anything drawn hits selectionBounds (device space, null
   * when not selecting), this object and what it exposes are added to selectedObjects.
   */
  public abstract void drawGalacticForeground(Graphics2D g, double zoomFactor, Rectangle selectionBounds,
      List<GalacticObject> selectedObjects, GalacticViewMode visibleState, GalacticObject selectedObject);
}
