/*
 * Base for panels in an information window. The title becomes the component name, and the
 * visibility and dispose hooks do nothing unless a subclass overrides them.
 */
package diaspora.info;

import javax.swing.JPanel;

/**
 * A panel shown in an information window. The window tells it when it is shown or hidden, and
 * disposes of it when it is replaced, so it can drop its listeners.
 */
public abstract class InfoPanel extends JPanel {

  /**
   * @param title the panel's name, shown on its tab.
   */
  public InfoPanel(String title) {
    setName(title);
  }

  /**
   * Empty by default; the window calls it when its frame is shown or hidden.
   */
  public void setParentFrameVisible(boolean visible) {
  }

  public void dispose() {
  }
}
