/*
 * Base for function terms that hold an array of child terms and pass agent binding, recovery,
 * dependency checks, copying and fleet binding to each child in turn. Subclasses supply the name,
 * the term count and the type of each slot. The terms array must be set with setTerms before init,
 * recover, depends or prepareEditors run, since those loop over it directly. Single-term reads and
 * writes take the lock from BigLock; getTerms, setTerms and the loops do not.
 */
package diaspora.agent.term.function;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An abstract function
 */
public abstract class AbstractFunction implements Function {
    /**
     * The terms
     */
    protected Term[] terms;
    /**
     * The agent
     */
    protected Agent agent;
    
    /**
     * Creates a new {@code AbstractFunction}
     */
    public AbstractFunction() {
        
    }
    
    @Override
    public void init(Agent agent) {
        // The agent is stored before the children are initialised, so the function and all its
        // subterms end up with the same agent.
        this.agent = agent;
        for(Term term : terms) {
            term.init(agent);
        }
    }

    @Override
    public void recover(RecoveryYellowPages yp) {
        for(Term term : terms) {
            term.recover(yp);
        }
    }
    
    @Override
    public Term getTerm(int index) {
        ReentrantLock l = getLock();
        l.lock();
        // The finally block releases the lock even when an out-of-range index makes the array
        // access throw.
        try {
                return terms[index];
        } finally {
                l.unlock();
        }
    }

    @Override
    public void setTerm(int index, Term term) {
        ReentrantLock l = getLock();
        l.lock();
        try {
                terms[index] = term;
        } finally {
                l.unlock();
        }
    }
    
    private ReentrantLock getLock() {
        return BigLock.getLock();
    }

    @Override
    public Term[] getTerms() {
        return terms;
    }
    
    @Override
    public void setTerms(Term[] terms) {
        this.terms = terms;
    }

    @Override
    public boolean depends(String variable) {
        // Stops at the first child that depends on the variable; an empty terms array gives false.
        for(int i = 0; i < terms.length; i++) {
            if(terms[i].depends(variable))
                return true;
        }
        return false;
    }

    @Override
    public boolean dependsFactionVariable(String name) {
        for(int i = 0; i < terms.length; i++) {
            if(terms[i].dependsFactionVariable(name))
                return true;
        }
        return false;
    }

    @Override
    public final void prepareEditors(String prefix, Map<String, TermEditor> editors, StringBuilder html) {
        // Writes a link for the function name, then each child's markup, and registers one editor
        // per child under prefix plus index. For example, prefix "r" with two terms gives the keys
        // "r0" and "r1", and nested children then get keys such as "r01".
        html.append("<a href=\"").append(prefix).append("\">");
        html.append(getName());
        html.append("</a>(");
        // The loop runs to getNumberOfTerms, not terms.length, so the array must hold at least
        // that many terms.
        int num = getNumberOfTerms();
        if(num > 0)
            html.append(" ");
        for(int i = 0; i < num; i++){
            // Copying the index into a final local lets each anonymous editor capture its own
            // slot.
            final int termIndex = i;
            TermEditor t = new TermEditor() {
                @Override
                public void set(Term term) {
                    setTerm(termIndex, term);
                }

                @Override
                public TermType getType() {
                   return getTermType(termIndex);
                }

                @Override
                public Term get() {
                    return getTerm(termIndex);
                }
            };
            String key = prefix + i;
            editors.put(key, t);
            terms[i].prepareEditors(key, editors, html);
            if(i < num - 1)
                html.append(", ");
        }
        if(num > 0)
            html.append(" ");
        html.append(")");
    }

    @Override
    public Term copy() {
        try {
            // Needs a public no-argument constructor on the concrete subclass; any failure here or
            // in copying the children returns null.
            AbstractFunction f = getClass().getConstructor().newInstance();
            Term[] terms = new Term[this.terms.length];
            for(int i = 0; i < terms.length; i++){
                terms[i] = this.terms[i].copy();
            }
            f.terms = terms;
            // The copied children are bound again to the same agent.
            f.init(agent);
            return f;
        } catch(Exception ex){
            return null;
        }
    }
    

    @Override
    public Term bindFleetClient(Fleet fleet) {
        try {
            AbstractFunction f = getClass().getConstructor().newInstance();
            Term[] terms = new Term[this.terms.length];
            for(int i = 0; i < terms.length; i++){
                // Each child is bound to the fleet rather than just copied.
                terms[i] = this.terms[i].bindFleetClient(fleet);
            }
            f.terms = terms;
            f.init(agent);
            return f;
        } catch(Exception ex){
            return null;
        }
    }
}
