/*
 * Pairs a fixed key and type with a replaceable constant term, and passes agent initialisation and
 * save-game recovery on to that term when there is one. copy() gives an independent belief, so
 * later changes to one belief's term do not reach the other.
 */
package diaspora.agent.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

/**
 * A named, typed value held by an agent. The term may be null while the value is unknown.
 */
public class Belief {
    private final String key;
    private final TermType type;
    private ConstantTerm term;

    public Belief(String key, TermType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public TermType getType() {
        return type;
    }

    public ConstantTerm getTerm() {
        return term;
    }

    public void setTerm(ConstantTerm term) {
        this.term = term;
    }

    public void init(Agent agent) {
        // A belief with no value yet has nothing to initialise, so a null term is skipped here and
        // in recover.
        if (term != null) {
            term.init(agent);
        }
    }

    public void recover(RecoveryYellowPages pages) {
        if (term != null) {
            term.recover(pages);
        }
    }

    /**
     * A deep copy: the term is copied too.
     */
    public Belief copy() {
        Belief belief = new Belief(key, type);
        if (term != null) {
            // Relies on the term's copy() returning a ConstantTerm; any other result makes this
            // cast throw.
            belief.term = (ConstantTerm) term.copy();
        }
        return belief;
    }

}
