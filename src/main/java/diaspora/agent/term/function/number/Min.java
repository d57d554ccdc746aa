/*
 * Returns the smaller of two number terms, or null if either operand is null. Both operands are
 * always evaluated first.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;

public class Min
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
    } // if
    // Ties return the second value. Because any comparison involving NaN is false, Min(NaN, 3)
    // yields 3 whereas Min(3, NaN) yields NaN.
    if (firstValue < secondValue) {
      return firstValue;
    } else {
      return secondValue;
    } // if
  } // evaluate

  @Override
  public String toString() {
    return String.format("Min( %s, %s )", terms[0], terms[1]);
  } // toString

  @Override
  public String getName() {
    return "Min";
  } // getName

  @Override
  public int getNumberOfTerms() {
    return 2;
  } // getNumberOfTerms

  @Override
  public TermType getTermType(int termNumber) {
    // Number is reported for every index.
    return TermType.Number;
  } // getTermType

} // Min
