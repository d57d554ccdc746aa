/*
 * Reports how much freight a fleet currently carries, as a number term fed by one fleet term. A
 * null fleet gives null. Otherwise the freight store's load is widened to double to fit the Double
 * result that number terms return.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

public class FreightLoad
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


        return (double) fleet.getFreightStore().getLoad();
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("FreightLoad( %s )", terms[0]);
    } // toString

    @Override
    public String getName()
    {
        return "FreightLoad";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        // Returns Fleet for any index, though evaluate reads only index 0.
        return TermType.Fleet;
    } // getTermType

} // FreightLoad
