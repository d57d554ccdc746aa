/*
 * Holds two game settings, a build rate that starts at 1.0 and an int of bit flags that starts at
 * 0, and tells registered listeners when either changes. The setBuildRate and setFlags methods,
 * along with listener registration, run under the shared lock returned by BigLock. The recover
 * methods and the single-bit setFlag and resetFlag write fields directly, with no lock and no
 * listener calls. Listeners live in a copy-on-write list.
 */
package diaspora.settings;

import diaspora.BigLock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class SettingsManager {
  private final List<SettingsListener> listeners;
  private double buildRate = 1.0;
  private int flags = 0;
  
  public SettingsManager() {
    listeners = new CopyOnWriteArrayList<SettingsListener>();
  }
  
  public void recoverBuildRate(double buildRate) {
    this.buildRate = buildRate;
  }
  
  public void recoverFlags(int flags) {
    this.flags = flags;
  }
  
  public void setBuildRate(double buildRate) {
    ReentrantLock lock = this.getLock();
    lock.lock();
    
    try {
      // Exact comparison, so setting the current value again fires no callback; listeners hear
      // only real changes.
      if (buildRate != this.buildRate) {
        double oldBuildRate = this.buildRate;
        this.buildRate = buildRate;
        
        // Callbacks run while the shared lock is still held, on the caller's thread.
        for (SettingsListener sl : this.listeners) {
          sl.buildRateChanged(this, oldBuildRate, buildRate);
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  public double getBuildRate() {
    return this.buildRate;
  }
  
  public void setFlags(int flags) {
    ReentrantLock lock = this.getLock();
    lock.lock();
    
    try {
      if (flags != this.flags) {
        int oldFlags = this.flags;
        this.flags = flags;
        
        for (SettingsListener sl : this.listeners) {
          sl.flagsChanged(this, oldFlags, flags);
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  public int getFlags() {
    return this.flags;
  }
  
  /**
   * True if any bit of the mask is set: with flags 6, isFlag(4) gives 6&4=4, true, and isFlag(1)
   * gives 0, false.
   */
  public boolean isFlag(int flag) {
    return (this.flags & flag) != 0;
  }
  
  public void setFlag(int flag) {
    this.flags |= flag;
  }
  
  public void resetFlag(int flag) {
    // Clears the mask's bits: flags 7 with resetFlag(2) gives 7 & ~2 = 5.
    this.flags = this.flags & (~flag);
  }
  
  public void addSettingsListener(SettingsListener sl) {
    ReentrantLock lock = this.getLock();
    lock.lock();
    
    try {
      this.listeners.add(sl);
    } finally {
      lock.unlock();
    }
  }
  
  
  public void removeSettingsListener(SettingsListener sl) {
    ReentrantLock lock = this.getLock();
    lock.lock();
    
    try {
      this.listeners.remove(sl);
    } finally {
      lock.unlock();
    }
  }
  
  private ReentrantLock getLock() {
    return BigLock.getLock();
  }
}
