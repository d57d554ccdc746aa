/*
 * Callback contract through which a settings manager reports build-rate or flag changes, passing
 * the old and new values.
 */
package diaspora.settings;

public interface SettingsListener {
  public abstract void buildRateChanged(SettingsManager settingsManager, double oldBuildRate, double newBuildRate);
  public abstract void flagsChanged(SettingsManager settingsManager, int oldFlags, int newFlags);
}
