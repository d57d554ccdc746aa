/*
 * Fleet term holding a fleet and its UID. setValue keeps both in step, and recover refetches the
 * fleet by UID. evaluate drops the reference once the fleet reports itself destroyed.
 * FleetClient.bindFleetClient builds one of these through getFleetConstant.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FleetTerm;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

public class FleetConstant extends AbstractConstant implements FleetTerm {
  /**
   * Null input yields an empty constant, whose evaluate returns null.
   */
  public static FleetConstant getFleetConstant(Fleet fleet) {
    FleetConstant fc = new FleetConstant();
    if (fleet != null) {
      fc.setValue(fleet);
    }
    return fc;
  }

  private String fleetUID;
  private Fleet value;

  public FleetConstant() {
    // does nothing
  }

  public FleetConstant(String fleetUID) {
    this.fleetUID = fleetUID;
  }

  public Fleet getValue() {
    return this.value;
  }

  public void setValue(Fleet value) {
    this.value = value;
    if (this.value != null) {
      this.fleetUID = value.getUID();
    } else {
      this.fleetUID = null;
    }
  }

  public String getFleetUID() {
    return this.fleetUID;
  }

  public void setFleetUID(String fleetUID) {
    this.fleetUID = fleetUID;
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    if (this.fleetUID == null) {
      this.value = null;
    } else {
      this.value = ryp.getFleet(this.fleetUID);
      // An unknown UID is cleared, so the constant reads as empty rather than naming a fleet that
      // cannot be found.
      if (this.value == null) {
        this.fleetUID = null;
      }
    }
  }

  @Override
  public Fleet evaluate() {
    // see if we got destroyed and make sure to let go of the fleet if we did
    if (this.value != null && this.value.isDestroyed()) {
      this.value = null;
    }

    return this.value;
  }

  @Override
  public String toString() {
    if (this.value == null) return null;

    Faction faction = this.value.getFaction();
    // Fleets of a non-player faction get that faction's name in parentheses after the fleet text.
    // Player fleets and fleets with no faction print bare.
    if (faction != null && !faction.isPlayerFaction()) {
      return String.format("%s (%s)", this.value.toString(), faction.getName());
    } else {
      return this.value.toString();
    }
  }

  @Override
  public FleetConstant copy() {
    return FleetConstant.getFleetConstant(this.value);
  }
}
