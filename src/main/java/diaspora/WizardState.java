/*
 * Holds a volatile flag and notifies the registered listeners, in order of registration, only when
 * setEnabled actually changes the value.
 */
package diaspora;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether wizard (debug) mode is on. Listeners hear each change of value.
 */
public class WizardState {
  /**
   * The copy-on-write list lets listeners be added while another thread is notifying, without
   * disturbing that loop.
   */
  private final List<WizardStateListener> listeners = new CopyOnWriteArrayList<WizardStateListener>();
  private volatile boolean enabled;

  public WizardState(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;

      for (WizardStateListener l : listeners) {
        l.wizardStateChanged(enabled);
      }
    }
  }

  public void addWizardStateListener(WizardStateListener l) {
    listeners.add(l);
  }
}
