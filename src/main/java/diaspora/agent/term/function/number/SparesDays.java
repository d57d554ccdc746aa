/*
 * Turns a fleet's spares days figure into a number term. The fleet comes from terms[0], a null
 * fleet gives null, and otherwise the fleet's value is cast to double for the Double result.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

public class SparesDays
  extends AbstractFunction
  implements NumberTerm {

  @Override
  public Double evaluate() {
    // Get the fleet
    FleetTerm fleetTerm = (FleetTerm) terms[0];
    Fleet fleet = fleetTerm.evaluate();

    // Check for problems
    if (fleet == null) {
      return null;
    } // if


    return (double) fleet.getSparesDays();
  } // evaluate

  @Override
  public String toString() {
    return String.format("SparesDays( %s )", terms[0]);
  } // toString

  @Override
  public String getName() {
    return "SparesDays";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 1;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    // Fleet is returned for any index, not only the one slot that evaluate uses.
    return TermType.Fleet;
  } // getTermType

} // SparesDays
