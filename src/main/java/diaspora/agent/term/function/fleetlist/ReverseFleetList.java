/*
 * Produces a new fleet list holding the same fleets as its argument, in the opposite order. The
 * argument is evaluated from terms[0] and a null passes straight through. Otherwise the fleets are
 * copied into a fresh list, reversed, and wrapped in a new FleetList.
 */
package diaspora.agent.term.function.fleetlist;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReverseFleetList
    extends AbstractFunction
    implements FleetListTerm
{

    @Override
    public FleetList evaluate()
    {
        // Get the fleet list
        FleetListTerm fleetListTerm = (FleetListTerm) terms[0];
        FleetList fleetList = fleetListTerm.evaluate();

        // Check for problems
        if (fleetList == null)
        {
            return null;
        } // if


        // Reversing a new LinkedList built from getFleets leaves the list returned by getFleets in
        // its original order. An empty list simply yields an empty FleetList.
        List<Fleet> myList = new LinkedList<Fleet>(fleetList.getFleets());

        // For example, A, B, C becomes C, B, A.
        Collections.reverse(myList);

        return new FleetList(myList);
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("ReverseFleetList( %s )", terms[0]);
    } // toString

    @Override
    public String getName()
    {
        return "ReverseFleetList";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 1;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        switch (termNumber)
        {
            case 0:
                return TermType.FleetList;
            default:
                return null;
        } // switch
    } // getTermType
} // ReverseFleetList
