/*
 * Picks one fleet out of a fleet list by numeric position, turning a list-valued term and a number
 * term into a fleet term. Both arguments are evaluated first, and a null from either one makes the
 * whole result null.
 */
package diaspora.agent.term.function.fleet;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

public class GetFleet
    extends AbstractFunction
    implements FleetTerm
{

    public GetFleet()
    {
    } // GetFleet

    /**
     * Argument order matters: terms[0] is the list and terms[1] is the index, matching what
     * getTermType reports for slots 0 and 1.
     */
    public GetFleet(FleetListTerm fleetListTerm, NumberTerm indexTerm)
    {
        setTerms(new Term[]{fleetListTerm, indexTerm});
    } // GetFleet

    @Override
    public Fleet evaluate()
    {
        // Get the fleet list
        FleetListTerm fleetListTerm = (FleetListTerm) terms[0];
        NumberTerm indexTerm = (NumberTerm) terms[1];
        FleetList fleetList = fleetListTerm.evaluate();
        Double index = indexTerm.evaluate();

        // Check for problems
        if ((fleetList == null) || (index == null))
        {
            return null;
        } // if


        // The cast truncates toward zero, so an index of 2.9 selects position 2 and -0.5 becomes
        // 0. NaN also casts to 0.
        return fleetList.get((int)index.doubleValue());
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("GetFleet( %s, %s )", terms[0], terms[1]);
    } // toString

    @Override
    public String getName()
    {
        return "GetFleet";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        switch (termNumber)
        {
            case 0:
                return TermType.FleetList;
            case 1:
                return TermType.Number;
            default:
                return null;
        } // switch
    } // getTermType
} // GetFleet
