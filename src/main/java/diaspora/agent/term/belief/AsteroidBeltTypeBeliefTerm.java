/*
 * Reads the belief stored under its key and yields that constant's resource belt type.
 */
package diaspora.agent.term.belief;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.solar.ResourceBeltType;

public class AsteroidBeltTypeBeliefTerm extends BeliefTerm<AsteroidBeltTypeConstant> implements AsteroidBeltTypeTerm {
  public AsteroidBeltTypeBeliefTerm(String key) {
    super(key);
  }

  @Override
  public ResourceBeltType evaluate() {
    AsteroidBeltTypeConstant term = getTerm();
    if (term != null) {
      return term.evaluate();
    }
    // Null when the belief set yields no constant for the key.
    return null;
  }
}
