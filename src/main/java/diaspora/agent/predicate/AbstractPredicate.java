/*
 * Base class for predicates over an array of terms. Subclasses supply the name, the raw
 * three-valued result and the text form. This class applies negation on top of them, passes init,
 * recover and dependency queries down to every term, and builds editors and copies. The terms
 * array is shared state: setTerms installs it, and it must be set before init, recover, depends,
 * prepareEditors or copy, since they all iterate it. getTerm and setTerm touch one slot while
 * holding the lock from BigLock.
 */
package diaspora.agent.predicate;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractPredicate
    implements Predicate
{
    protected abstract String getName();
    protected abstract PredicateValue evaluateImpl();
    protected abstract String toStringImpl();

    /**
     * When true, evaluate swaps True and False and toString and prepareEditors prefix a not sign.
     */
    protected boolean negation;
    /**
     * Expected to hold getNumberOfTerms entries; prepareEditors reads slots up to that count and
     * subclasses cast each slot to the type getTermType names.
     */
    protected Term[] terms;
    protected Agent agent;

    @Override
    public void setTerms( Term[] terms )
    {
        this.terms = terms;
    }

    @Override
    public Term[] getTerms()
    {
        return this.terms;
    }

    @Override
    public boolean isNegation()
    {
        return this.negation;
    }

    @Override
    public void setNegation( boolean negation )
    {
        this.negation = negation;
    }

    /**
     * Sets the flag on this instance and returns it rather than a copy; calling it twice leaves
     * negation true, it does not toggle.
     */
    public Predicate negate()
    {
        this.setNegation(true);

        return this;
    }

    @Override
    public void init( Agent agent )
    {
        this.agent = agent;

        for( Term t : this.terms )
        {
            t.init(agent);
        }
    }

    @Override
    public void recover( RecoveryYellowPages yellowPages )
    {
        for( Term t : this.terms )
        {
            t.recover(yellowPages);
        }
    }

    /**
     * True as soon as any term depends on the variable; an empty array gives false.
     */
    @Override
    public boolean depends( String variable )
    {
        for( int i = 0; i < this.terms.length; i++ )
        {
            if( this.terms[i].depends(variable) )
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dependsFactionVariable( String variable )
    {
        for( int i = 0; i < this.terms.length; i++ )
        {
            if( this.terms[i].dependsFactionVariable(variable) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Negation swaps only True and False; any other value stays Undetermined. For example, a
     * negated predicate whose evaluateImpl gives True returns False, while Undetermined stays
     * Undetermined.
     */
    @Override
    public final PredicateValue evaluate()
    {
        PredicateValue value = this.evaluateImpl();

        if( this.negation )
        {
            switch( value )
            {
                case True:
                {
                    return PredicateValue.False;
                }
                case False:
                {
                    return PredicateValue.True;
                }
                default:
                {
                    return PredicateValue.Undetermined;
                }
            }
        }
        else
        {
            return value;
        }
    }

    @Override
    public final String toString()
    {
        if( this.negation )
        {
            return "\u00AC"+this.toStringImpl();
        }
        else
        {
            return this.toStringImpl();
        }
    }

    @Override
    public Term getTerm( int index )
    {
        // The lock is looked up on each call, so every predicate shares whatever lock BigLock
        // hands out.
        ReentrantLock lock = this.getLock();

        lock.lock();
        try {
            return this.terms[index];
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void setTerm( int index, Term term )
    {
        ReentrantLock lock = this.getLock();

        lock.lock();
        try {
            this.terms[index] = term;
        }
        finally {
            lock.unlock();
        }
    }

    private ReentrantLock getLock()
    {
        return BigLock.getLock();
    }

    /**
     * Appends an HTML fragment in which the name links to path and each term renders itself,
     * separated by ", ". For each term it registers a TermEditor under path plus the index, so
     * path "p" with two terms yields editors "p0" and "p1" and text such as <a href="p">Equal</a>(
     * x, y ). The editors go through getTerm and setTerm, so edits replace this predicate's slot
     * under the lock.
     */
    @Override
    public final void prepareEditors( String path, Map<String,TermEditor> editors, StringBuilder builder )
    {
        builder.append("<a href=\""+path+"\">");

        if( this.negation )
        {
            builder.append("\u00AC");
        }

        builder.append(this.getName());
        builder.append("</a>(");

        int count = this.getNumberOfTerms();
        if( count > 0 )
        {
            builder.append(" ");
        }
        for( int i = 0; i < count; i++ )
        {
            // Copied into finals so the anonymous editor captures this slot's index and predicate.
            final int index = i;
            final AbstractPredicate that = this;

            TermEditor editor = new TermEditor(){
                @Override
                public void set( Term term )
                {
                    that.setTerm(index,term);
                }

                @Override
                public TermType getType()
                {
                    return that.getTermType(index);
                }

                @Override
                public Term get()
                {
                    return that.getTerm(index);
                }
            };

            // Indexes are appended without a separator, so path "p1" with index 0 gives "p10".
            String nextPath = path+i;

            editors.put(nextPath,editor);

            this.terms[i].prepareEditors(nextPath,editors,builder);

            if( i < count-1 )
            {
                builder.append(", ");
            }
        }
        if( count > 0 )
        {
            builder.append(" ");
        }
        builder.append(")");
    }

    @Override
    public Predicate copy()
    {
        try {
            // The new instance comes from the public no-arg constructor, then gets copies of each
            // term and the negation flag, and is initialized with the same agent.
            AbstractPredicate clone = this.getClass().getConstructor().newInstance();

            Term[] termClones = new Term[this.terms.length];
            for( int i = 0; i < termClones.length; i++ )
            {
                termClones[i] = this.terms[i].copy();
            }

            clone.terms     = termClones;
            clone.negation  = this.negation;

            clone.init(this.agent);

            return clone;
        }
        catch( Exception exception )
        {
            // Subclasses without a public no-arg constructor cannot be copied.
            return null;
        }
    }

    @Override
    public Predicate bindFleetClient( Fleet fleet )
    {
        try {
            // Same steps as copy, except each term is replaced by its bindFleetClient result for
            // the given fleet rather than by a plain copy.
            AbstractPredicate clone = this.getClass().getConstructor().newInstance();

            Term[] termClones = new Term[this.terms.length];
            for( int i = 0; i < termClones.length; i++ )
            {
                termClones[i] = this.terms[i].bindFleetClient(fleet);
            }

            clone.terms     = termClones;
            clone.negation  = this.negation;

            clone.init(this.agent);

            return clone;
        }
        catch( Exception exception )
        {
            // Subclasses without a public no-arg constructor cannot be bound.
            return null;
        }
    }
}
