/*
 * Creates and owns the windows of one game: the solar window, three info windows and the galaxy
 * windows. init must run before any getter or dispose, as it creates every window except the main
 * galactic one. getGalaxyFrame creates that window on its first call once the game state is
 * ACTIVE.
 */
package diaspora.frame;

import diaspora.DiasporaContext;
import diaspora.galactic.ChooseGalaxyFrame;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.GameGalacticFrame;
import diaspora.game.GameState;
import diaspora.solar.SolarFrame;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Holds the windows of one game. The galaxy frame is the cluster chooser until the game is
 * ACTIVE, and the main window from then on.
 */
public class FrameManager {
  private DiasporaContext context;
  private SolarFrame solarFrame;
  private ChooseGalaxyFrame chooseGalaxyFrame;
  /**
   * Volatile because it may be set on the event thread and read from others.
   */
  private volatile GameGalacticFrame gameGalacticFrame;
  private InfoFrame agentFrame;
  private InfoFrame fleetFrame;
  private InfoFrame systemInfoFrame;

  /**
   * Builds the solar window first: the chooser hides it on every regeneration.
   */
  public void init(DiasporaContext context) {
    this.context = context;
    solarFrame = new SolarFrame();
    solarFrame.init(context);
    agentFrame = new InfoFrame("Agent");
    fleetFrame = new InfoFrame("Fleet");
    systemInfoFrame = new InfoFrame("System");
    chooseGalaxyFrame = new ChooseGalaxyFrame();
    chooseGalaxyFrame.init(context);
  }

  public GalaxyFrame getGalaxyFrame() {
    if (context.getGameStatusManager().getGameState() != GameState.ACTIVE) {
      return chooseGalaxyFrame;
    }
    if (gameGalacticFrame == null) {
      // invokeAndWait cannot be called from the event thread itself, so that case builds the
      // window directly; other threads wait until it exists.
      if (SwingUtilities.isEventDispatchThread()) {
        createGameGalacticFrame();
      } else {
        try {
          SwingUtilities.invokeAndWait(this::createGameGalacticFrame);
        } catch (InterruptedException | InvocationTargetException e) {
          // An interruption or a failure in the window's init is rethrown unchecked, with the
          // cause kept.
          throw new IllegalStateException("Unable to create the main window", e);
        }
      }
    }
    return gameGalacticFrame;
  }

  /** Swing components are made on the event thread. */
  private void createGameGalacticFrame() {
    // Checked again because two waiting calls may both queue this; only the first builds the
    // window.
    if (gameGalacticFrame == null) {
      GameGalacticFrame frame = new GameGalacticFrame();
      frame.init(context);
      // Assigned only after init, so other threads never see a half-set-up window through the
      // volatile field.
      gameGalacticFrame = frame;
    }
  }

  public SolarFrame getSolarFrame() {
    return solarFrame;
  }

  public InfoFrame getAgentFrame() {
    return agentFrame;
  }

  public InfoFrame getFleetFrame() {
    return fleetFrame;
  }

  public InfoFrame getSystemInfoFrame() {
    return systemInfoFrame;
  }

  /**
   * Closes every window of this game, when another game replaces it.
   */
  public void dispose() {
    solarFrame.dispose();
    agentFrame.dispose();
    fleetFrame.dispose();
    systemInfoFrame.dispose();
    chooseGalaxyFrame.dispose();
    // The main window exists only if the game became ACTIVE and the window was requested.
    if (gameGalacticFrame != null) {
      gameGalacticFrame.dispose();
    }
  }
}
