/*
 * The contract the cluster map uses to pick, name, place and describe objects, and to offer
 * toolbar actions for them.
 */
package diaspora.galactic.object;

import diaspora.command.ToolAction;
import diaspora.game.GameState;

import java.awt.geom.AffineTransform;

/**
 * Something that can be picked on the cluster map: a system, or a fleet in one.
 */
public interface GalacticObject
{
  /**
   * The actions offered on the toolbar while this object is selected; may be null.
   */
  public ToolAction[] getGalacticActions();

  public String getGalacticPickName();

  /**
   * Translates the cluster origin to this object's position.
   */
  public AffineTransform getGalacticPositionalTransform();

  public boolean isDestroyed();

  public String[] getDescription(GameState gameState);
}
