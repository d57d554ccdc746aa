/*
 * Reports how much more of a given freight type a fleet could load, using a fleet term in terms[0]
 * and a freight type term in terms[1]. Both are evaluated, and a null from either yields null.
 * Otherwise the store's available capacity for that type becomes the Double result.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;

public class FreightTypeSpace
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


        // No clamping is applied here, unlike MiningOutputSpace, which raises each per-type
        // capacity to at least zero before summing. A negative capacity from the store comes
        // through unchanged.
        return (double) fleet.getFreightStore().getAvailableCapacity(freightType);
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("FreightTypeSpace( %s, %s )",
                             terms[0], terms[1]);
    } // toString

    @Override
    public String getName()
    {
        return "FreightTypeSpace";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        // Any index other than 0 or 1 reports null.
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
} // FreightTypeSpace
