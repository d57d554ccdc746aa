/*
 * Fleet list term built either from a live list or from saved fleet UIDs. Only the UID form does
 * anything in recover, which rebuilds the list by looking up each UID in order.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.game.RecoveryYellowPages;

import java.util.List;
import java.util.Map;

public class FleetListConstant extends AbstractConstant implements FleetListTerm {
  private List<String> uids;
  private FleetList value;

  public FleetListConstant() {
    this(new FleetList());
  }

  /**
   * The list starts empty; recover must run to fill it from the UIDs.
   */
  public FleetListConstant(List<String> uids) {
    this.uids = uids;
    this.value = new FleetList();
  }

  public FleetListConstant(FleetList value) {
    this.value = value;
  }

  public FleetList getValue() {
    return this.value;
  }

  public void setValue(FleetList value) {
    this.value = value;
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    if (this.uids != null) {
      this.value = new FleetList();
      for (String uid : this.uids) {
        // A null UID becomes a null entry, keeping each position aligned with the UID list: three
        // UIDs give three entries.
        if (uid != null) {
          this.value.add(ryp.getFleet(uid));
        } else {
          this.value.add(null);
        }
      }
    }
  }

  @Override
  public FleetList evaluate() {
    return this.value;
  }

  @Override
  public String toString() {
    return this.value == null ? null : this.value.toString();
  }

  @Override
  public Term copy() {
    // Copies the list itself. The copy has no UIDs, so recover on it leaves its list as is.
    return new FleetListConstant(this.value.copy());
  }

  @Override
  public final void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb) {
    sb.append("<a href=\"").append(key).append("\">fleetList</a>");
  }
}
