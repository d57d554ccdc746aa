/*
 * Evaluates a fleet sub-term and yields that fleet's designation, so it can be nested as a
 * designation-valued term inside larger expressions. evaluate reads its single argument from
 * terms[0] and returns null when the fleet term produces no fleet. getNumberOfTerms and
 * getTermType tell callers that exactly one Fleet-typed argument is expected.
 */
package diaspora.agent.term.function.designation;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

public class FleetDesignation
  extends AbstractFunction
  implements DesignationTerm {

  public FleetDesignation() {
  } // FleetDesignation

  /**
   * Stores the fleet term as the sole argument. evaluate reads terms[0], so the no-argument form
   * needs its terms supplied through setTerms before evaluation.
   */
  public FleetDesignation(FleetTerm fleetTerm) {
    setTerms(new Term[]{fleetTerm});
  } // FleetDesignation

  @Override
  public Designation evaluate() {
    // Get the fleet
    FleetTerm fleetTerm = (FleetTerm) terms[0];
    Fleet fleet = fleetTerm.evaluate();

    // Check for problems
    if (fleet == null) {
      return null;
    }


    return fleet.getDesignation();
  } // evaluate

  @Override
  public String toString() {
    return String.format("FleetDesignation( %s )", terms[0]);
  } // toString

  @Override
  public String getName() {
    return "FleetDesignation";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 1;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    switch (termNumber) {
      case 0:
        return TermType.Fleet;
      
      default:
        return null;
    } // switch
  } // getTermType

} // FleetDesignation
