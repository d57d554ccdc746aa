/*
 * A two-term predicate that is True when both designation terms evaluate to the same Designation
 * reference, False when they differ, and Undetermined if either is null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.member.Designation;

public class DesignationEqualsPredicate
    extends AbstractPredicate
{
    public DesignationEqualsPredicate()
    {
        // Empty...
    }

    /**
     * Convenience constructor that sets both terms; init must still be called before evaluation so
     * the terms are bound to an agent.
     */
    public DesignationEqualsPredicate( DesignationTerm t1, DesignationTerm t2 )
    {
        this.setTerms(new Term[] { t1, t2 });
    }

    @Override
    public int getNumberOfTerms()
    {
        return 2;
    }

    @Override
    public TermType getTermType( int index )
    {
        // Both slots take designations, so any index gives the same type.
        return TermType.Designation;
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
    public String getName()
    {
        return "Equal";
    }

    @Override
    public PredicateValue evaluateImpl()
    {
        Designation[] des = new Designation[this.terms.length];

        for( int i = 0; i < des.length; i++ )
        {
            des[i] = ((DesignationTerm)this.terms[i]).evaluate();
        }

        // A null from either term means a value could not be found, so no answer is given rather
        // than False.
        if( des[0] == null || des[1] == null )
        {
            return PredicateValue.Undetermined;
        }

        // Compared by reference, not with equals.
        if( des[0] == des[1] )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
