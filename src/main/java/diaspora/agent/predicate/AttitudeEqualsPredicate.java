/*
 * A two-term predicate that is True when both attitude terms evaluate to the same Attitude
 * reference, False when they differ, and Undetermined if either is null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.TermType;
import diaspora.faction.Attitude;

public class AttitudeEqualsPredicate
    extends AbstractPredicate
{
    public AttitudeEqualsPredicate()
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
        // Both slots take attitudes, so the index is not checked.
        return TermType.Attitude;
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
        // Sized from the terms array, but only slots 0 and 1 are compared; with fewer than two
        // terms the indexing below throws.
        Attitude[] att = new Attitude[this.terms.length];

        for( int i = 0; i < att.length; i++ )
        {
            att[i] = ((AttitudeTerm)this.terms[i]).evaluate();
        }

        if( att[0] == null || att[1] == null )
        {
            return PredicateValue.Undetermined;
        }

        // Reference comparison; two distinct Attitude objects never count as equal here.
        if( att[0] == att[1] )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
