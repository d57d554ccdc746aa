/*
 * Yields the faction of the fleet produced by its one argument, acting as a faction-valued term
 * built on a fleet term. No constructor takes arguments, so terms[0] must be filled in before
 * evaluate runs. A missing fleet comes back as a null result rather than an exception.
 */
package diaspora.agent.term.function.faction;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

public class FleetFaction
  extends AbstractFunction
  implements FactionTerm {

  @Override
  public Faction evaluate() {
    // Get the fleet
    FleetTerm fleetTerm = (FleetTerm) terms[0];
    Fleet fleet = fleetTerm.evaluate();

    // Check for problems
    if (fleet == null) {
      return null;
    }


    return fleet.getFaction();
  } // evaluate

  @Override
  public String toString() {
    return String.format("FleetFaction( %s )", terms[0]);
  } // toString

  @Override
  public String getName() {
    return "FleetFaction";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 1;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    // Only index 0 is a valid argument slot; any other index gets null.
    switch (termNumber) {
      case 0:
        return TermType.Fleet;

      default:
        return null;
    } // switch
  } // getTermType

} // FleetFaction
