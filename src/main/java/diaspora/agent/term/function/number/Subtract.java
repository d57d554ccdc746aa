/*
 * Subtracts the second number term from the first and returns null if either evaluates to null.
 * Operand order matters: Subtract( 5, 2 ) gives 3 and Subtract( 2, 5 ) gives -3.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;

public class Subtract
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
      // Both operands have already been evaluated at this point, so a null first operand does not
      // skip evaluating the second.
      return null;
    } else {
      return firstValue.doubleValue() - secondValue.doubleValue();
    } // if
  } // evaluate

  @Override
  public String toString() {
    return String.format("Subtract( %s, %s )", terms[0], terms[1]);
  } // toString

  @Override
  public String getName() {
    return "Subtract";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 2;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    // Number is returned for any index.
    return TermType.Number;
  } // getTermType

} // Subtract
