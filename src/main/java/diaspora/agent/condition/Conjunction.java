/*
 * Represents an AND of predicates: evaluate holds only when every predicate's result reports true,
 * and an empty conjunction holds. Insertion order sets both the evaluation order and the order of
 * the ∧-joined text from toString. init and recover pass through to every predicate, while copy
 * and bindFleetClient build new conjunctions predicate by predicate. Unlike Condition, no method
 * here takes a lock.
 */
package diaspora.agent.condition;

import diaspora.agent.Agent;
import diaspora.agent.predicate.Predicate;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Conjunction {

    private final List<Predicate> predicates = new LinkedList<>();

    public void init(final Agent agent) {
        for (final Predicate predicate : this.predicates) {
            predicate.init(agent);
        }
    }

    public void recover(final RecoveryYellowPages yp) {
        for (final Predicate predicate : this.predicates) {
            predicate.recover(yp);
        }
    }

    /**
     * Returns the live list, so changes made through it alter this conjunction.
     */
    public List<Predicate> getPredicates() {
        return this.predicates;
    }

    public boolean add(final Predicate predicate) {
        return this.predicates.add(predicate);
    }

    public boolean remove(final Predicate predicate) {
        return this.predicates.remove(predicate);
    }

    /**
     * Only the first predicate equal to oldPredicate is swapped; if none matches, newPredicate is
     * appended. Example: with [p, q], replace(r, s) gives [p, q, s].
     */
    public void replace(final Predicate oldPredicate, final Predicate newPredicate) {
        final int index = this.predicates.indexOf(oldPredicate);
        if (index >= 0) {
            this.predicates.set(index, newPredicate);
        } else {
            this.predicates.add(newPredicate);
        }
    }

    /**
     * Stops at the first predicate whose result is not true, so later predicates are not
     * evaluated.
     */
    public boolean evaluate() {
        for (final Predicate p : this.predicates) {
            if (!p.evaluate().isTrue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one predicate depends on the key; an empty conjunction depends on nothing.
     */
    public boolean depends(final String beliefKey) {
        for (final Predicate i : this.predicates) {
            if (i.depends(beliefKey)) {
                return true;
            }
        }
        return false;
    }

    public boolean dependsFactionVariable(final String attitudeKey) {
        for (final Predicate i : this.predicates) {
            if (i.dependsFactionVariable(attitudeKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Example: predicates p, q and r print as "p ∧ q ∧ r"; the separator is skipped after the
        // last one, and an empty conjunction prints as an empty string.
        final Iterator<Predicate> iter = this.predicates.iterator();
        Predicate i;
        while (iter.hasNext()) {
            i = iter.next();
            sb.append(i.toString());
            if (iter.hasNext()) {
                sb.append(" \u2227 ");
            }
        }
        return sb.toString();
    }

    /**
     * Create a non-shallow (full, deep) copy of the target object.
     */
    public Conjunction copy() {
        final Conjunction conjunction = new Conjunction();
        for (final Predicate p : this.predicates) {
            // The cast throws ClassCastException if copy returns something that is not a
            // Predicate.
            conjunction.add((Predicate) p.copy());
        }
        return conjunction;
    }

    /**
     * Builds a new conjunction from per-predicate results using the same cast as copy, and leaves
     * this conjunction unchanged.
     */
    public Conjunction bindFleetClient(final Fleet fleet) {
        final Conjunction conjunction = new Conjunction();
        for (final Predicate predicate : this.predicates) {
            conjunction.add((Predicate) predicate.bindFleetClient(fleet));
        }
        return conjunction;
    }

}
