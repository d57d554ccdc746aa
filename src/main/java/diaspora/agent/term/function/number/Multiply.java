/*
 * Multiplies two number terms. A null from either operand makes the product null, and both
 * operands are evaluated before that check.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;

public class Multiply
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
    if ((firstValue == null) || (secondValue == null)) {
      return null;
    } else {
      // This is plain double arithmetic. 1e200 * 1e200 overflows to infinity and 0 * infinity
      // gives NaN, and neither result is turned into null.
      return firstValue.doubleValue() * secondValue.doubleValue();
    } // if
  } // evaluate

  @Override
  public String toString() {
    return String.format("Multiply( %s, %s )", terms[0], terms[1]);
  } // toString

  @Override
  public String getName() {
    return "Multiply";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 2;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    // Any index reports Number, though only two are used.
    return TermType.Number;
  } // getTermType

} // Multiply
