/*
 * Reports a fleet's free freight capacity as a number term, taking one fleet term as its argument.
 * A null fleet yields null. Otherwise the store's available capacity is converted to double with
 * no clamping, so a negative value passes through as is.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

public class FreightSpace
    extends AbstractFunction
    implements NumberTerm
{

    @Override
    public Double evaluate()
    {
        // Get the fleet
        FleetTerm fleetTerm = (FleetTerm) terms[0];
        Fleet fleet = fleetTerm.evaluate();

        // Check for problems
        if (fleet == null)
        {
            return null;
        } // if


        return (double) fleet.getFreightStore().getAvailableCapacity();
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("FreightSpace( %s )", terms[0]);
    } // toString

    @Override
    public String getName()
    {
        return "FreightSpace";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        // Every index maps to Fleet, not only the single slot that evaluate uses.
        return TermType.Fleet;
    } // getTermType

} // FreightSpace
