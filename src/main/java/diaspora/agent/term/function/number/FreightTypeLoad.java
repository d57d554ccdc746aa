/*
 * Reports how much of one freight type a fleet is carrying, combining a fleet term in terms[0]
 * with a freight type term in terms[1]. Both are evaluated first, and a null from either makes the
 * result null. The typed load from the fleet's freight store is then converted to double.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;

public class FreightTypeLoad
    extends AbstractFunction
    implements NumberTerm
{

    @Override
    public Double evaluate()
    {
        // Work through the terms
        FleetTerm fleetTerm = (FleetTerm) terms[0];
        FreightTypeTerm freightTypeTerm = (FreightTypeTerm) terms[1];
        Fleet fleet = fleetTerm.evaluate();
        FreightType freightType = freightTypeTerm.evaluate();

        // Check for fleet or freight type
        if ((fleet == null) || (freightType == null))
        {
            return null;
        } // if


        // Unlike FreightLoad, which calls getLoad with no argument, this passes the freight type
        // so that only that type's load is returned.
        return (double) fleet.getFreightStore().getLoad(freightType);
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("FreightTypeLoad( %s, %s )",
                             terms[0], terms[1]);
    } // toString

    @Override
    public String getName()
    {
        return "FreightTypeLoad";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        // Slots other than 0 and 1 get null.
        switch (termNumber)
        {
            case 0:
                return TermType.Fleet;
            case 1:
                return TermType.FreightType;
            default:
                return null;
        } // switch
    } // getTermType

} // FreightTypeLoad
