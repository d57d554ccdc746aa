/*
 * Divides the first number term by the second. It yields null when either operand is missing and
 * also when the divisor is zero, instead of returning a non-finite quotient.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;

public class Divide
  extends AbstractFunction
  implements NumberTerm {

  @Override
  public Double evaluate() {
    // Get the two numbers and evaluate them
    NumberTerm firstTerm = (NumberTerm) terms[0];
    NumberTerm secondTerm = (NumberTerm) terms[1];
    Double firstValue = firstTerm.evaluate();
    Double secondValue = secondTerm.evaluate();


    // Do the computation
    if ((firstValue == null) || (secondValue == null) ||
      (secondValue.doubleValue() == 0.0)) {
      // Zero divisors land here, and that includes -0.0 because -0.0 == 0.0 holds. So 5 / -0.0
      // gives null rather than negative infinity.
      return null;
    } else {
      // A tiny non-zero divisor such as 1e-320 still reaches this division and can yield infinity.
      return firstValue.doubleValue() / secondValue.doubleValue();
    } // if
  } // evaluate

  @Override
  public String toString() {
    return String.format("Divide( %s, %s )", terms[0], terms[1]);
  } // toString

  @Override
  public String getName() {
    return "Divide";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 2;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    return TermType.Number;
  } // getTermType

} // Divide
