/*
 * Faction term that keeps both a faction and its UID so it can be restored. setValue keeps the two
 * in step, and recover rebuilds the faction from the UID through the recovery lookup. When built
 * from a UID alone, the value stays null until recover runs.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;

public class FactionConstant extends AbstractConstant implements FactionTerm {
  /**
   * A null faction gives an empty constant rather than null.
   */
  public static FactionConstant getFactionConstant(Faction f) {
    FactionConstant fc = new FactionConstant();
    if (f != null) {
      fc.setValue(f);
    }
    return fc;
  }

  private String factionUID;
  private Faction value;

  public FactionConstant() {
    // does nothing
  }

  public FactionConstant(String factionUID) {
    this.factionUID = factionUID;
  }

  public Faction getValue() {
    return this.value;
  }

  public void setValue(Faction value) {
    this.value = value;
    if (this.value != null) {
      this.factionUID = value.getUID();
    } else {
      this.factionUID = null;
    }
  }

  public String getFactionUID() {
    return this.factionUID;
  }

  public void setFactionUID(String factionUID) {
    this.factionUID = factionUID;
  }

  @Override
  public void recover(RecoveryYellowPages ryp) {
    if (this.factionUID == null) {
      this.value = null;
    } else {
      this.value = ryp.getFaction(this.factionUID);
      // A UID the lookup no longer knows is dropped too, so UID and value both end up null.
      if (this.value == null) {
        this.factionUID = null;
      }
    }
  }

  @Override
  public Faction evaluate() {
    return this.value;
  }

  @Override
  public String toString() {
    // An empty value gives null here, not the text "null".
    return this.value == null ? null : this.value.getName();
  }

  @Override
  public Term copy() {
    return FactionConstant.getFactionConstant(this.value);
  }
}
