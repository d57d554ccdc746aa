/*
 * A two-term predicate asking whether the first fleet has exports to the second, with no
 * freight-type filter. It is True or False from hasExportsTo, and Undetermined if either term is
 * null.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

public class HasExportsPredicate
    extends AbstractPredicate
{
    public HasExportsPredicate()
    {
        // Empty...
    }

    /**
     * Convenience constructor that sets both terms; init is still needed before evaluation.
     */
    public HasExportsPredicate( FleetTerm t1, FleetTerm t2 )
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
        return TermType.Fleet;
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
        return "HasExports";
    }

    @Override
    protected PredicateValue evaluateImpl()
    {
        // Sized from the terms array; only slots 0 and 1 are used, and fewer than two terms makes
        // the indexing below throw.
        Fleet[] f = new Fleet[this.terms.length];

        for( int i = 0; i < f.length; i++ )
        {
            f[i] = ((FleetTerm)this.terms[i]).evaluate();
        }

        if( f[0] == null || f[1] == null )
        {
            return PredicateValue.Undetermined;
        }

        // Order matters: slot 0 is asked about exports to slot 1, so swapping the terms can change
        // the answer.
        if( f[0].hasExportsTo(f[1]) )
        {
            return PredicateValue.True;
        }
        else
        {
            return PredicateValue.False;
        }
    }
}
