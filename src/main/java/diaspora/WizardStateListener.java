/*
 * Callback that WizardState calls with the new flag after each change.
 */
package diaspora;

/**
 * Told when wizard mode is switched on or off.
 */
public interface WizardStateListener {
  void wizardStateChanged(boolean wizardState);
}
