/*
 * Shifts the fleets of a list cyclically by a numeric distance and returns a new fleet list. It
 * evaluates the list from terms[0] and the distance from terms[1], and gives null if either is
 * null. It then rotates a LinkedList copy, so the argument list keeps its order.
 */
package diaspora.agent.term.function.fleetlist;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RotateFleetList
    extends AbstractFunction
    implements FleetListTerm
{

    public RotateFleetList()
    {
    } // RotateFleetList

    public RotateFleetList(FleetListTerm fleetListTerm, NumberTerm distanceTerm)
    {
        setTerms(new Term[]{fleetListTerm, distanceTerm});
    } // RotateFleetList

    @Override
    public FleetList evaluate()
    {
        // Get the fleet list
        FleetListTerm fleetListTerm = (FleetListTerm) terms[0];
        NumberTerm distanceTerm = (NumberTerm) terms[1];
        FleetList fleetList = fleetListTerm.evaluate();
        Double distance = distanceTerm.evaluate();

        // Check for problems
        if ((fleetList == null) || (distance == null))
        {
            return null;
        } // if


        List<Fleet> myList = new LinkedList<Fleet>(fleetList.getFleets());

        // The element at index i moves to (i + distance) mod size. Rotating A, B, C, D by 1 gives
        // D, A, B, C, and by -1 gives B, C, D, A. intValue truncates, so 1.8 rotates by 1. A
        // distance of zero or of the list size leaves the order unchanged, as does an empty list.
        Collections.rotate(myList, distance.intValue());

        return new FleetList(myList);
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("RotateFleetList( %s, %s )",
                             terms[0],
                             terms[1]);
    } // toString

    @Override
    public String getName()
    {
        return "RotateFleetList";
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
} // RotateFleetList
