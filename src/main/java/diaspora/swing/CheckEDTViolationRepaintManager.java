package diaspora.swing;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager that reports, with a stack trace, each repaint or revalidation asked for off
 * the event dispatch thread. It only reports and never throws.
 */
public class CheckEDTViolationRepaintManager extends RepaintManager {

  @Override
  public synchronized void addInvalidComponent(JComponent component) {
    checkThread(component);
    super.addInvalidComponent(component);
  }

  @Override
  public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
    checkThread(component);
    super.addDirtyRegion(component, x, y, w, h);
  }

  private void checkThread(JComponent component) {
    if (!SwingUtilities.isEventDispatchThread()) {
      new Exception("EDT violation on " + component.getClass().getName()).printStackTrace();
    }
  }
}
