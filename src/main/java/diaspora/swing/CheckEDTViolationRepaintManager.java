/*
 * Hooks both of Swing's repaint entry points, so every request made through this manager passes
 * the thread check before the normal handling goes on unchanged.
 */
package diaspora.swing;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager that reports, with a stack trace, each repaint or revalidation asked for off
 * the event dispatch thread, once for each place that asks. It only reports and never throws.
 */
public class CheckEDTViolationRepaintManager extends RepaintManager {
  /**
   * Keys are whole stack traces as text, so each distinct call path is printed once. The set is
   * concurrent because the calls it records come from threads other than the event thread.
   */
  private final Set<String> reported = ConcurrentHashMap.newKeySet();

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
      Exception violation = new Exception("EDT violation on " + component.getClass().getName());
      if (reported.add(Arrays.toString(violation.getStackTrace()))) {
        violation.printStackTrace();
      }
    }
  }
}
