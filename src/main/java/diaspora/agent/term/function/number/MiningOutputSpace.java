/*
 * Sums a fleet's free freight capacity over the freight types of the resource zones in one
 * asteroid field of a solar system. The arguments are a fleet, a system, and a belt type, and the
 * belt type picks the system's inner or outer field. A null argument yields null, but a belt with
 * no field yields 0.0.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.AbstractFunction;
import diaspora.freight.FreightStore;
import diaspora.resource.ResourceZone;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;

public class MiningOutputSpace
    extends AbstractFunction
    implements NumberTerm
{

    @Override
    public Double evaluate()
    {
        // Work through the terms
        FleetTerm fleetTerm = (FleetTerm) terms[0];
        SystemTerm systemTerm = (SystemTerm) terms[1];
        AsteroidBeltTypeTerm beltTypeTerm = (AsteroidBeltTypeTerm) terms[2];
        Fleet fleet = fleetTerm.evaluate();
        SolarModel solarModel = systemTerm.evaluate();
        ResourceBeltType resourceBeltType = beltTypeTerm.evaluate();

        // Check for fleet, solar model, or resource belt problems
        if ((fleet == null) || (solarModel == null) || (resourceBeltType == null))
        {
            return null;
        } // if


        // Get the right asteroid field based on the parameter
        OrbitalResourceField field;
        // Only Inner and Outer map to a field. Any other belt type leaves field null, which leads
        // to the 0.0 result.
        switch (resourceBeltType)
        {
            case Inner:
                field = solarModel.getInnerAsteroidField();
                break;
            case Outer:
                field = solarModel.getOuterAsteroidField();
                break;
            default:
                field = null;
        } // switch

        if (field != null)
        {
            // Grab the freight store
            FreightStore freightStore = fleet.getFreightStore();

            // Get the amount of space that can be used for resources
            long space = 0;
            // Each zone adds its type's free capacity, floored at zero so that an over-full type
            // cannot cancel out another. For example, capacities 40, -10 and 25 sum to 65, not 55.
            // A freight type shared by two zones is added once per zone.
            for (ResourceZone resourceZone : field.getResourceZones())
            {
                space += Math.max(0L, freightStore.getAvailableCapacity(resourceZone.getFreightType()));
            } // for

            return (double) space;
        }
        else
        {
            // A missing field, whether from an unmatched belt type or a getter returning null, is
            // reported as no space rather than as an unknown value. Callers therefore see 0.0, not
            // null.
            return 0.0;
        } // if
    } // evaluate

    @Override
    public String toString()
    {
        return String.format("MiningOutputSpace( %s, %s, %s )",
                             terms[0], terms[1], terms[2]);
    } // toString

    @Override
    public String getName()
    {
        return "MiningOutputSpace";
    } // getName

    @Override
    public int getNumberOfTerms()
    {
        return 3;
    } // getNumberOfTerms

    @Override
    public TermType getTermType(int termNumber)
    {
        switch (termNumber)
        {
            case 0:
                return TermType.Fleet;
            case 1:
                return TermType.System;
            case 2:
                return TermType.AsteroidBeltType;
            default:
                return null;
        } // switch
    } // getTermType

} // MiningOutputSpace
