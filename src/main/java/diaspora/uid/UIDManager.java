/*
 * Keeps three separate counters, each starting at 1 by default. The obtain methods return the
 * current value and advance it, the getters read it without advancing, and the three-argument
 * constructor restores saved values.
 */
package diaspora.uid;

/**
 * Hands out the unique ids of objects made during a game. The counters are saved with the game,
 * so ids stay unique after a load.
 */
public class UIDManager {
  private long nextFleet;
  private long nextShip;
  private long nextBehaviour;

  public UIDManager() {
    this(1, 1, 1);
  }

  public UIDManager(long nextFleet, long nextShip, long nextBehaviour) {
    this.nextFleet = nextFleet;
    this.nextShip = nextShip;
    this.nextBehaviour = nextBehaviour;
  }

  public synchronized String obtainFleetUID() {
    // A fresh manager gives "fleet1", after which getNextFleet returns 2.
    return "fleet" + nextFleet++;
  }

  public synchronized long obtainShipUID() {
    return nextShip++;
  }

  public synchronized String obtainBehaviourUID() {
    return "behaviour" + nextBehaviour++;
  }

  public synchronized long getNextFleet() {
    return nextFleet;
  }

  public synchronized long getNextShip() {
    return nextShip;
  }

  public synchronized long getNextBehaviour() {
    return nextBehaviour;
  }
}
