/*
 * A volume that stays hidden until the player detects it. Detection is a one-way flag here, raised
 * by scanning, by a monitored fleet being added, and by recalcMonitoredSystems when a SEW range
 * covers the volume.
 */
package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public abstract class StealthyVolume
  extends Volume
{
  protected boolean playerDetected = false;
  
  public StealthyVolume(double x, double y, SolarModel solarModel, DiasporaContext context)
  {
    super(x, y, solarModel, context);
  }

  public void setPlayerDetected(boolean playerDetected)
  {
    this.playerDetected = playerDetected;
  }

  public boolean isPlayerDetected()
  {
    return this.playerDetected;
  }

  @Override
  public void setPlayerScanned(boolean playerScanned)
  {
    super.setPlayerScanned(playerScanned);
    // Set even when playerScanned is false, so any scan call marks the volume detected.
    setPlayerDetected(true);
  }
  
  @Override
  public void monitoredFleetAdded(Fleet fleet)
  {
    super.monitoredFleetAdded(fleet);
    setPlayerDetected(true);
  }

}
