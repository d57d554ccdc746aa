/*
 * Records one change to a named belief: the belief key, an optional term giving the new value, and
 * the belief's type, which init looks up from the agent's belief set. copy and bindFleetClient
 * produce new changes for the same key. depends reports whether the key or the term refers to a
 * belief.
 */
package diaspora.agent.postcondition;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

public class BeliefChange {

    private final String key;
    /**
     * Null until init runs, and also null in a copy of a change that had no term.
     */
    private TermType type;
    private Term term;

    public BeliefChange(final String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public TermType getType() {
        return this.type;
    }

    public void setTerm(final Term term) {
        this.term = term;
    }

    public Term getTerm() {
        return this.term;
    }

    /**
     * Needs a non-null agent, since it asks that agent for its belief set; a null term is left as
     * is.
     */
    public void init(final Agent agent) {
        this.type = agent.getBeliefSet().getType(this.key);
        if (this.term != null) {
            this.term.init(agent);
        }
    }

    public void recover(final RecoveryYellowPages yp) {
        if (this.term != null) {
            this.term.recover(yp);
        }
    }

    public BeliefChange copy() {
        final BeliefChange beliefChange = new BeliefChange(this.key);
        if (this.term != null) {
            beliefChange.setTerm(this.term.copy());
            // The type is copied only together with a term, so a copy of a term-less change has a
            // null type until init.
            beliefChange.type = this.type;
        }
        return beliefChange;
    }

    /**
     * Unlike copy, this carries the type over even when there is no term.
     */
    public BeliefChange bindFleetClient(final Fleet fleet) {
        final BeliefChange beliefChange = new BeliefChange(this.key);
        beliefChange.type = this.type;
        if (this.term != null) {
            beliefChange.term = this.term.bindFleetClient(fleet);
        } else {
            beliefChange.term = null;
        }
        return beliefChange;
    }

    public boolean depends(final String beliefKey) {
        // Example: a change to "x" whose term depends on "y" reports true for both "x" and "y".
        return this.key.equals(beliefKey) || (this.term != null && this.term.depends(beliefKey));
    }

    public boolean dependsFactionVariable(final String attitudeKey) {
        return this.term != null && this.term.dependsFactionVariable(attitudeKey);
    }

}
