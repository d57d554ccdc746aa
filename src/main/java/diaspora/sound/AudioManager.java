/*
 * Keeps the master gain in a volatile field, so a value set on one thread is seen by any thread
 * reading it afterwards.
 */
package diaspora.sound;

/**
 * Holds the game's master gain, a linear factor from 0 (silent) to 1 (full), which a save keeps.
 */
public class AudioManager {
  private volatile float masterGain;

  public AudioManager(float masterGain) {
    this.masterGain = masterGain;
  }

  public AudioManager() {
    this(1.0f);
  }

  public float getMasterGain() {
    return masterGain;
  }

  public void setMasterGain(float masterGain) {
    // Clamped to the 0 to 1 range: 1.5 becomes 1 and -0.2 becomes 0.
    this.masterGain = Math.max(0f, Math.min(1f, masterGain));
  }
}
