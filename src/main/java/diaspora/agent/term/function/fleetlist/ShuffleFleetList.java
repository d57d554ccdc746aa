/*
 * Returns a new fleet list containing the fleets of its argument in random order. After evaluating
 * terms[0] and passing a null straight through, it copies the fleets into a fresh list, shuffles
 * that copy, and wraps it in a new FleetList.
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

public class ShuffleFleetList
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


        List<Fleet> myList = new LinkedList<Fleet>(fleetList.getFleets());

        // Collections.shuffle with no Random argument draws from a default random source. Two
        // evaluations of the same expression may therefore give different orders, and the order is
        // not repeatable from run to run.
        Collections.shuffle(myList);

        return new FleetList(myList);
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("ShuffleFleetList( %s )", terms[0]);
    } // toString

    @Override
    public String getName()
    {
        return "ShuffleFleetList";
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
} // ShuffleFleetList
