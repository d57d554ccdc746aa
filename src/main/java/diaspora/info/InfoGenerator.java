/*
 * Lets a generator tell its information window to rebuild. Listeners register, fireUpdated calls
 * each one with a change event whose source is this generator, and the window then asks
 * getInfoPanels for new panels.
 */
package diaspora.info;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Makes the content of an information window: a title and the panels to show. The window listens
 * for {@link #fireUpdated()} and builds the panels again.
 */
public abstract class InfoGenerator {
  /**
   * Copy-on-write, so a listener may add or remove listeners while fireUpdated is looping over
   * them.
   */
  private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

  public abstract String getTitle();

  /**
   * @return new panels each call; the caller disposes of them.
   */
  public abstract List<InfoPanel> getInfoPanels();

  public void addChangeListener(ChangeListener l) {
    listeners.add(l);
  }

  public void removeChangeListener(ChangeListener l) {
    listeners.remove(l);
  }

  public void fireUpdated() {
    // One event object is shared by every listener, and listeners are called in the order they
    // were added.
    ChangeEvent e = new ChangeEvent(this);
    for (ChangeListener l : listeners) {
      l.stateChanged(e);
    }
  }
}
