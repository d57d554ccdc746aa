/*
 * A two-term predicate that is True when the system from slot 0 is contained in the system list
 * from slot 1, and False when it is not. A null from either term gives Undetermined.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.TermType;
import diaspora.solar.SolarModel;

public class IsSystemMemberOfPredicate
    extends AbstractPredicate
{
    public IsSystemMemberOfPredicate()
    {
        // Empty...
    }

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    }

    @Override
    public TermType getTermType( int index )
    {
        // Slot 0 is a single system and slot 1 a system list; any other index throws
        // IllegalArgumentException.
        switch( index )
        {
            case 0:
            {
                return TermType.System;
            }
            case 1:
            {
                return TermType.SystemList;
            }
            default:
            {
                throw new IllegalArgumentException("No such term "+index);
            }
        }
    }

    @Override
    public String toStringImpl()
    {
        return String.format(
            "%s( %s, %s )",
            this.getName(),
            this.terms[0],
            this.terms[1]
        );
    }

    @Override
    protected String getName()
    {
        return "IsSystemMemberOf";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        // A system term evaluates to a SolarModel, which is the value looked up in the list.
        SolarModel sm = ((SystemTerm)this.terms[0]).evaluate();
        SystemList sl = ((SystemListTerm)this.terms[1]).evaluate();

        // An empty list is not null, so it gives False, not Undetermined.
        if( sm == null || sl == null )
        {
            return PredicateValue.Undetermined;
        }

        // Membership is decided by SystemList.contains.
        if( sl.contains(sm) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
